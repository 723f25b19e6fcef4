// Stand-in for the client of the outside CoinPayments service, which this project does not hold:
// CoinPaymentsRequest only keeps a reference of this type, so it has no members.
package org.beldalia.coinpayments;

public class CoinPayments {
}
