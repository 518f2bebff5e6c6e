/*
 * Before each secured request is sent, adds a "vorg" header holding the manager's current
 * virtual-organization name.
 */
package com.nd.android.smartcan.vorg;

import android.text.TextUtils;

import com.nd.smartcan.core.security.BeforeSendHandler;
import com.nd.smartcan.core.security.IRequestDelegate;

class BeforeSendHandlerImpl implements BeforeSendHandler {

    final VORGManager manager;

    BeforeSendHandlerImpl(VORGManager manager) {
        this.manager = manager;
    }

    @Override
    public void handle(IRequestDelegate delegate) {
        // A null or empty name adds no header.
        if (!TextUtils.isEmpty(manager.vorgName)) {
            delegate.setRequestHead("vorg", manager.vorgName);
        }
    }
}
