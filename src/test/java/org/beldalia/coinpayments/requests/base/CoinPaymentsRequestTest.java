/*
 * Checks that the JSON helpers inherited from CoinPaymentsRequest turn the same reply into equal
 * Rate objects. The reply is passed in three forms: as a string with a Class, as a string with a
 * TypeReference, and as a UTF-8 byte stream with a Class. A minimal request subclass gives the
 * test access to those helpers.
 */
package org.beldalia.coinpayments.requests.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CoinPaymentsRequestTest {

    /**
     * Public fields and the implicit no-argument constructor are enough for Jackson to fill this
     * class.
     */
    public static class Rate {
        public String error;
        public double rate;
    }

    static class RateRequest extends CoinPaymentsRequest<Rate> {
        public String getUrl() {
            return "https://localhost/api";
        }

        public String getMethod() {
            return "POST";
        }

        public Rate execute() {
            // The test never sends a request, so no result is needed here.
            return null;
        }

        public Rate parseResult(int httpStatusCode, String result) {
            return parseJson(result, Rate.class);
        }
    }

    @Test
    void parsesReplyFromStringTypeAndStream() {
        String json = "{\"error\":\"ok\",\"rate\":0.5}";
        RateRequest request = new RateRequest();

        Rate fromString = request.parseResult(200, json);
        // The empty anonymous subclass keeps the generic argument Rate at runtime for Jackson.
        Rate fromType = request.parseJson(json, new TypeReference<Rate>() { });
        Rate fromStream = request.parseJson(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), Rate.class);

        for (Rate r : new Rate[] {fromString, fromType, fromStream}) {
            assertEquals("ok", r.error);
            // Both values must match for each form, so a parse path that dropped a field would
            // fail here.
            assertEquals(0.5, r.rate);
        }
    }
}
