/*
 * Base for typed API requests that produce a T. Subclasses supply the URL, the HTTP method, an
 * optional payload (null by default), execute and parseResult, and they can use the Jackson
 * helpers here to turn JSON text or a stream into objects. Lombok generates the accessors,
 * equality and the log4j logger the helpers use.
 */
package org.beldalia.coinpayments.requests.base;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;
import lombok.extern.log4j.Log4j;

import org.apache.http.client.ClientProtocolException;
import org.beldalia.coinpayments.CoinPayments;
import org.beldalia.inutils4j.MyStreamUtils;

@Getter
@Setter
@EqualsAndHashCode
@Log4j
public abstract class CoinPaymentsRequest<T> {

  /**
   * Excluded from Jackson serialization. The no-argument constructor leaves it null until setApi
   * is called.
   */
  @JsonIgnore
  protected CoinPayments api;
  
  public abstract String getUrl();

  public abstract String getMethod();
  
  public String getPayload() {
    return null;
  }
  
  /**
   * Executes current api request
   * 
   * @return Result
   * @throws ClientProtocolException
   * @throws IOException
   */
  public abstract T execute() throws ClientProtocolException, IOException;

  public abstract T parseResult(int httpStatusCode, String result);

  @SneakyThrows
  public <U> U parseJson(String json, Class<U> clazz) {
    log.trace("Reading " + clazz.getSimpleName() + " from " + json);
    return new ObjectMapper().readValue(json, clazz);
  }

  @SneakyThrows
  public <U> U parseJson(String json, TypeReference<T> type) {
    log.trace("Reading " + type.getType() + " from " + json);
    return new ObjectMapper().readValue(json, type);
  }

  @SneakyThrows
  public T parseJson(InputStream is, Class<T> clazz) {
    return parseJson(MyStreamUtils.readContent(is), clazz);
  }

  public CoinPaymentsRequest(CoinPayments api) {
    this.api = api;
  }

  public CoinPaymentsRequest()
  {
  }
  
}
