/*
 * Forwards every BridgeSetupListener callback to a wrapped listener, but on the thread of a
 * supplied Android Handler rather than on the caller's thread. Each override wraps the delegate
 * call in a Runnable and posts it, so the method returns at once and the delegate runs later on
 * the Handler's looper. With a Handler built on the main looper, setup events raised on a worker
 * thread reach UI code on the UI thread. Runnables posted to the same Handler run in the order
 * they were posted, so the delegate sees events in the same sequence they arrived here.
 */
package com.dradalor.lutronconnect.threadjumper;

import android.os.Handler;

import com.dradalor.bridgesetup.BridgeSetupListener;
import com.dradalor.bridgesetup.BridgeSetupOutput;
import com.dradalor.bridgesetup.BridgeSetupSession;

/**
 * This is a wrapper around the real BridgeSetupListener that jumps methods over to the UI thread.
 */
public class BridgeSetupUiListener implements BridgeSetupListener {
    /**
     * Delegate that receives each callback when its posted Runnable runs; no method here calls it
     * directly.
     */
    private final BridgeSetupListener mListener;
    /**
     * Handler whose looper thread runs every delegate call.
     */
    private final Handler mHandler;

    /**
     * Neither argument is checked here.
     */
    public BridgeSetupUiListener(BridgeSetupListener listener, Handler handler) {
        mListener = listener;
        mHandler = handler;
    }

    @Override
    public void LAPConnectionEstablished() {
        // post returns without waiting, so the caller never blocks on the delegate's work.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.LAPConnectionEstablished();
            }
        });
    }

    @Override
    public void elevatedPermissionsGranted() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.elevatedPermissionsGranted();
            }
        });
    }

    @Override
    public void paired() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.paired();
            }
        });
    }

    @Override
    public void showIntegrationNotification(final String macAddress, final String token) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.showIntegrationNotification(macAddress, token);
            }
        });
    }

    @Override
    public void accountWiped() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.accountWiped();
            }
        });
    }

    @Override
    public void organizationWiped() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.organizationWiped();
            }
        });
    }

    @Override
    public void bridgeAlreadyAssociated() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.bridgeAlreadyAssociated();
            }
        });
    }

    @Override
    public void otherAssociationIssue() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.otherAssociationIssue();
            }
        });
    }

    @Override
    public void unknownManufacturingBridgeFound() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.unknownManufacturingBridgeFound();
            }
        });
    }

    @Override
    public void setupComplete(final BridgeSetupOutput bridgeSetupOutput) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.setupComplete(bridgeSetupOutput);
            }
        });
    }

    @Override
    public void powerCycleRequired() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.powerCycleRequired();
            }
        });
    }

    @Override
    public void waitForUpdateRequired(final long timeToWaitMillis) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.waitForUpdateRequired(timeToWaitMillis);
            }
        });
    }

    @Override
    public void updateTroubleshootingComplete() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.updateTroubleshootingComplete();
            }
        });
    }

    @Override
    public void onError(final BridgeSetupSession.Error error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onError(error);
            }
        });
    }
}
