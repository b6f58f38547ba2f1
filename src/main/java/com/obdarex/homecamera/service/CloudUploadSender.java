/*
 * The Java interface the aidl tool generates from CloudUploadSender.aidl (no aidl tool in this
 * Maven build), with the stub under the name its callers use: CloudUploadSenderStub.
 */
package com.obdarex.homecamera.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obdarex.homecamera.service.data.CloudUploadModel;

/**
 * Binder interface for starting an upload of a CloudUploadModel and for adding or removing a
 * CloudUploadReceiver that gets progress. Unlike the receiver's call, all three calls are
 * synchronous and wait for a reply.
 */
public interface CloudUploadSender extends IInterface {
    void startUpload(CloudUploadModel cloudUploadModel) throws RemoteException;

    void register(CloudUploadReceiver cloudUploadReceiver) throws RemoteException;

    void unregister(CloudUploadReceiver cloudUploadReceiver) throws RemoteException;

    abstract class CloudUploadSenderStub extends Binder implements CloudUploadSender {
        private static final String DESCRIPTOR = "com.obdarex.homecamera.service.CloudUploadSender";
        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION, and the range check in
         * onTransact relies on that. A new method needs the next code and a wider range.
         */
        static final int TRANSACTION_startUpload = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregister = IBinder.FIRST_CALL_TRANSACTION + 2;

        public CloudUploadSenderStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CloudUploadSender asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CloudUploadSender) {
                return (CloudUploadSender) local;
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
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the three methods go to Binder's own handling.
            if (code < TRANSACTION_startUpload || code > TRANSACTION_unregister) {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects a parcel whose interface token is not this descriptor before reading any
            // arguments.
            data.enforceInterface(DESCRIPTOR);
            if (code == TRANSACTION_startUpload) {
                // A leading int of 0 means a null model; otherwise the model's parcel follows.
                startUpload(data.readInt() != 0 ? CloudUploadModel.CREATOR.createFromParcel(data) : null);
            } else {
                // register and unregister carry only the receiver's binder. asInterface turns it
                // back into a CloudUploadReceiver: a proxy when it comes from another process, the
                // stub itself within this process, or null when none was sent.
                CloudUploadReceiver receiver = CloudUploadReceiver.CloudUploadReceiverStub.asInterface(data.readStrongBinder());
                if (code == TRANSACTION_register) {
                    register(receiver);
                } else {
                    unregister(receiver);
                }
            }
            // Writes the no-exception header that the proxy's readException expects before it
            // returns.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements CloudUploadSender {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void startUpload(CloudUploadModel cloudUploadModel) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                if (cloudUploadModel != null) {
                    data.writeInt(1);
                    cloudUploadModel.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                transact(TRANSACTION_startUpload, data);
            }

            @Override
            public void register(CloudUploadReceiver cloudUploadReceiver) throws RemoteException {
                transactReceiver(TRANSACTION_register, cloudUploadReceiver);
            }

            @Override
            public void unregister(CloudUploadReceiver cloudUploadReceiver) throws RemoteException {
                transactReceiver(TRANSACTION_unregister, cloudUploadReceiver);
            }

            private void transactReceiver(int code, CloudUploadReceiver receiver) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                // A null receiver is sent as a null binder, which the receiving side turns back
                // into null.
                data.writeStrongBinder(receiver != null ? receiver.asBinder() : null);
                transact(code, data);
            }

            /**
             * Shared by all three calls. Flag 0 makes the call wait for the reply, and
             * readException rethrows an exception the service reported. Both parcels are recycled
             * in any case, so callers must not use data afterwards.
             */
            private void transact(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
