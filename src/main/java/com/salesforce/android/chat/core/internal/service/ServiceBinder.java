/*
 * Binder that carries one ChatSessionManager for getService to hand out; its constructor is
 * private, so instances come only from BinderFactory.create.
 */
package com.salesforce.android.chat.core.internal.service;

import android.os.Binder;

class ServiceBinder extends Binder {
    private final ChatSessionManager service;

    ChatSessionManager getService() {
        return service;
    }

    private ServiceBinder(ChatSessionManager service) {
        this.service = service;
    }

    static class BinderFactory {
        ServiceBinder create(ChatSessionManager chatService) {
            return new ServiceBinder(chatService);
        }
    }
}
