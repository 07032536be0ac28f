/*
 * Binds to the advertising-id service, waits for its binder, and makes two raw Binder calls, one
 * for the id and one for the limit-tracking flag, then unbinds. transact writes the request parcel
 * and returns the reply with only its exception header read. getAdvertisingIdInfo reads the values
 * from the replies and recycles them.
 */
package com.fsn.cauly.tracker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from the device's Google Play services: binds to their advertising-id
 * service and asks it over Binder. Throws where no such service answers. Blocks, so it is called
 * off the main thread (TrackerInternalConst.initSCode).
 */
public class AdvertisingIdClient {

	private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String SERVICE_PACKAGE = "com.google.android.gms";
	private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	public static final class AdInfo {
		private final String id;
		private final boolean limitAdTrackingEnabled;

		AdInfo(String id, boolean limitAdTrackingEnabled) {
			this.id = id;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}

	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
		// Checking resolution first gives a clear error, instead of a failed bind, when the
		// service is absent.
		if (context.getPackageManager().resolveService(intent, 0) == null) {
			throw new IllegalStateException("no advertising id service on this device");
		}

		// onServiceConnected runs on the main thread and passes the binder through this one-slot
		// queue to the calling thread, which waits in poll.
		final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				if (service != null) {
					binders.offer(service);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IllegalStateException("advertising id service not bound");
		}
		try {
			// Gives up after 10 seconds; if called on the main thread, the connect callback could
			// not run during the wait, so every call would time out.
			IBinder binder = binders.poll(10, TimeUnit.SECONDS);
			if (binder == null) {
				throw new IllegalStateException("advertising id service did not answer");
			}
			Parcel id = transact(binder, 1, false);
			Parcel limited = transact(binder, 2, true);
			try {
				// The id reply is read as a string and the flag reply as an int, where any
				// non-zero value means limited.
				return new AdInfo(id.readString(), limited.readInt() != 0);
			} finally {
				id.recycle();
				limited.recycle();
			}
		} finally {
			// Unbinding in finally releases the connection even after a timeout or a failed call.
			context.unbindService(connection);
		}
	}

	// the service's calls: code 1 getId(), code 2 isLimitAdTrackingEnabled(boolean hint); gives back the reply
	private static Parcel transact(IBinder binder, int code, boolean hint) throws Exception {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The service checks this token against its interface descriptor before it handles the
			// call.
			data.writeInterfaceToken(SERVICE_DESCRIPTOR);
			if (hint) {
				data.writeInt(1);
			}
			binder.transact(code, data, reply, 0);
			// Rethrows an exception that the service wrote into the reply.
			reply.readException();
			return reply;
		} finally {
			data.recycle();
		}
	}
}
