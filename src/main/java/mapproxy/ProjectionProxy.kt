/*
 * Binder proxy for the map projection, using the shared BinderProxy calls.
 */
package mapproxy

import android.os.IBinder
import authapi.BinderProxy

class ProjectionProxy(remote: IBinder) : BinderProxy(remote, "mapproxy.ProjectionProxy")
