package net.i2p.router.web;

/** The panel's Update form: action "update" with the updateNonce. */
public class UpdateHandler extends FormHandler {
    public UpdateHandler() { super("update"); }

    public void setUpdateNonce(String nonce) { setNonce(nonce); }

    protected void run() { _context.update(); }
}
