package net.i2p.router.web;

/**
 * A panel form's handler: acts when the request's action is its own and its nonce is the router's.
 * The page sets the request's parameters one at a time, so it acts once both are in.
 */
public abstract class FormHandler extends HelperBase {
    private final String _ownAction;
    private String _action;
    private String _nonce;

    protected FormHandler(String ownAction) { _ownAction = ownAction; }

    public void setAction(String action) { _action = action; act(); }

    protected void setNonce(String nonce) { _nonce = nonce; act(); }

    private void act() {
        if (_ownAction.equals(_action) && isConsoleNonce(_nonce))
            run();
    }

    protected abstract void run();
}
