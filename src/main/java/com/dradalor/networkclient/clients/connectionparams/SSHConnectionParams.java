/*
 * Holds key material, a user name, a passphrase and a host-checking flag, each set through a plain
 * setter on top of port, URL and timeout from the parent classes.
 */
package com.dradalor.networkclient.clients.connectionparams;

public class SSHConnectionParams extends SocketConnectionParam {
    private String mPrivateKey;
    private String mPublicKey;
    private String mUser;
    private String mPassphrase;
    /**
     * Strict host checking is on unless setStrictHostChecking(false) is called; the string fields
     * stay null until set.
     */
    private boolean mStrictHostChecking = true;

    public String getPrivateKey() {
        return mPrivateKey;
    }

    public void setPrivateKey(final String key) {
        mPrivateKey = key;
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    public void setPublicKey(final String key) {
        mPublicKey = key;
    }

    public String getUser() {
        return mUser;
    }

    public void setUser(final String user) { mUser = user; }

    public String getPassphrase() {
        return mPassphrase;
    }

    public void setPassphrase(final String passphrase) { mPassphrase = passphrase; }

    public boolean isStrictHostChecking() {
        return mStrictHostChecking;
    }

    public void setStrictHostChecking(final boolean strictHostChecking) {
        mStrictHostChecking = strictHostChecking;
    }
}
