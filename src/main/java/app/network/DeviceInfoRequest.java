package app.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * A string request that queues itself on the app's one request queue when it is built. Method 0
 * is GET, 1 is POST with params sent as form fields.
 */
public class DeviceInfoRequest extends StringRequest {

    private static RequestQueue requestQueue;

    private final Map<String, String> params;

    public DeviceInfoRequest(Context context, int method, String url, Map<String, String> params,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
        getRequestQueue(context).add(this);
    }

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
