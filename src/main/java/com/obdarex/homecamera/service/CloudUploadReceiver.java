/*
 * The Java interface the aidl tool generates from CloudUploadReceiver.aidl (a oneway callback; no
 * aidl tool in this Maven build), with the stub under the name its callers use:
 * CloudUploadReceiverStub.
 */
package com.obdarex.homecamera.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obdarex.homecamera.service.data.CloudUploadProgressModel;

/**
 * Binder interface with a single call, onProgress, which is one-way: the sender does not wait for
 * the receiver to handle it.
 */
public interface CloudUploadReceiver extends IInterface {
    void onProgress(CloudUploadProgressModel model) throws RemoteException;

    abstract class CloudUploadReceiverStub extends Binder implements CloudUploadReceiver {
        /**
         * Both ends must use the same descriptor: the proxy writes it with writeInterfaceToken,
         * onTransact checks it with enforceInterface, and queryLocalInterface looks the stub up by
         * it.
         */
        private static final String DESCRIPTOR = "com.obdarex.homecamera.service.CloudUploadReceiver";
        /**
         * onTransact and the proxy both use this code to identify onProgress.
         */
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION;

        public CloudUploadReceiverStub() {
            // Registers this object under the descriptor, so asInterface within the same process
            // returns the stub itself rather than a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process gives the stub directly, and any
         * other binder is wrapped in a Proxy that marshals the call.
         */
        public static CloudUploadReceiver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CloudUploadReceiver) {
                return (CloudUploadReceiver) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                // Answers the framework's descriptor query.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_onProgress) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // A leading int of 0 means a null model; otherwise the model's parcel follows. This
            // matches the order in which the proxy writes them.
            onProgress(data.readInt() != 0 ? CloudUploadProgressModel.CREATOR.createFromParcel(data) : null);
            return true;
        }

        private static class Proxy implements CloudUploadReceiver {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onProgress(CloudUploadProgressModel model) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (model != null) {
                        data.writeInt(1);
                        model.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // With FLAG_ONEWAY and no reply parcel, transact returns without waiting, and
                    // exceptions on the receiving side are not reported back.
                    remote.transact(TRANSACTION_onProgress, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
