// Stand-in for the app store's billing service (none can be had here): every purchase is answered
// unpaid. Only a test's own call to answerPaidForTest makes it answer paid.
package billing;

public class PlayStore {
    private static boolean paidForTest;

    public static void answerPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** Asks the store to buy the product; true when it was paid. */
    public static boolean purchase(String productId) {
        return paidForTest;
    }
}
