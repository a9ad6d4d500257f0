package net.i2p.router.web;

/** The panel's Reseed form: action "reseed" with the consoleNonce. */
public class ReseedHandler extends FormHandler {
    public ReseedHandler() { super("reseed"); }

    public void setConsoleNonce(String nonce) { setNonce(nonce); }

    protected void run() { _context.reseed(); }
}
