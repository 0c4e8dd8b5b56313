/*
 * Binder IPC interface with a single call, charge(mxId, payInfo). Stub is subclassed by the
 * serving side and turns incoming transactions into charge calls. Proxy is the client side and
 * packs the arguments into a Parcel for transact. asInterface decides which side a caller gets.
 * Both sides must agree on DESCRIPTOR, on TRANSACTION_charge, and on writing and reading the two
 * strings in the same order.
 */
package com.pay.plugin.aidl;

/**
 * 插件支付接口（PayInterface.aidl 的 Java 形式，按 aidl 生成的样式写成）
 * interface PayInterface { void charge(String mxId, String payInfo); }
 */
public interface PayInterface extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.pay.plugin.aidl.PayInterface {
		private static final java.lang.String DESCRIPTOR = "com.pay.plugin.aidl.PayInterface";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// can return it directly within the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.pay.plugin.aidl.PayInterface interface,
		 * generating a proxy if needed.
		 */
		public static com.pay.plugin.aidl.PayInterface asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// In the same process the local Stub is returned as is; for a remote binder the lookup
			// gives null and a Proxy wraps it.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.pay.plugin.aidl.PayInterface))) {
				return ((com.pay.plugin.aidl.PayInterface) iin);
			}
			return new com.pay.plugin.aidl.PayInterface.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			// Answers the framework's descriptor query with DESCRIPTOR.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_charge: {
				// Checks the interface token that Proxy.charge writes first; a mismatched token
				// makes the call fail.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				// Reads mxId and then payInfo, in the same order Proxy.charge writes them.
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				this.charge(_arg0, _arg1);
				// Tells the caller the call succeeded; Proxy's readException rethrows any
				// exception written in its place.
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.pay.plugin.aidl.PayInterface {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void charge(java.lang.String mxId, java.lang.String payInfo) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(mxId);
					_data.writeString(payInfo);
					// Flags 0 makes a blocking call that waits for the reply; readException then
					// rethrows any exception the remote side reported.
					mRemote.transact(Stub.TRANSACTION_charge, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Both parcels are recycled in finally, so they return to the pool even when
					// transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * The first user transaction code, which the Stub switch matches.
		 */
		static final int TRANSACTION_charge = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	public void charge(java.lang.String mxId, java.lang.String payInfo) throws android.os.RemoteException;
}
