/*
 * Stand-in for the SMS billing dialog that every purchase and activation prompt opens. Billing is
 * not rebuilt: the dialog answers at once that nothing was paid (result is never 1) and releases
 * the waiting prompt by setting GameCanvas.canUpdate, so the prompt shows its failure text and can
 * be offered again.
 */
package unnamed;

public class Dialog {
    /** 1 would mean paid; this stand-in leaves every purchase unpaid. */
    public static int result = 0;

    public void prepare() {
        result = 0;
    }

    public void open() {
        result = 0;
        GameCanvas.canUpdate = true;
    }

    public void close() {
    }
}
