// Stand-in for Sunmi's printer service interface (woyou.aidlservice.jiuiv5.IWoyouService, an AIDL
// service of Sunmi devices), reduced to the customer display call the app makes. No such device
// is here: a bound binder that is not a local IWoyouService yields a service whose display call
// fails with RemoteException.
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWoyouService {
    /** Shows a bitmap on the customer display; callback (may be null) stands for the service's ICallback. */
    void sendLCDBitmap(Bitmap bitmap, Object callback) throws RemoteException;

    abstract class Stub {
        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        public static IWoyouService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWoyouService) {
                return (IWoyouService) local;
            }
            return (bitmap, callback) -> {
                throw new RemoteException("No customer display on this device");
            };
        }
    }
}
