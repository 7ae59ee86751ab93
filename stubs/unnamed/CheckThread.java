// Stand-in for the SMS billing client behind the purchase offers, which is not rebuilt.
// result: 1 while sending, 2 paid, 3 failed. It always fails, unless a test sets paid.
package unnamed;

public class CheckThread implements Runnable {

    public static int result = 0;

    // Set only by tests: the next checks answer paid.
    static boolean paid = false;

    public CheckThread() {
        result = 1;
        new Thread(this).start();
    }

    public void run() {
        if (paid) {
            result = 2;
        } else {
            result = 3;
        }
    }
}
