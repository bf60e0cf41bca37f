// Stand-in for the billing library's client (not served by any registry): answers unpaid unless a
// test called setPaidForTest. State lives in its own SharedPreferences file, so each test starts clean.
package app.consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class abr {
    // Keys: "paid.<productId>" = true; "owned.<token>" = productId; "ack.<token>" = acknowledged.
    private final SharedPreferences prefs;
    private final abx listener;

    private abr(Context context, abx listener) {
        this.prefs = prefs(context);
        this.listener = listener;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
    }

    public static a a(Context context) {
        return new a(context);
    }

    /** Test hook, the only way to pay: later purchase flows for productId succeed. */
    public static void setPaidForTest(Context context, String productId) {
        prefs(context).edit().putBoolean("paid." + productId, true).apply();
    }

    /** Starts the connection; it is ready at once. */
    public void a(abt connectionListener) {
        connectionListener.a();
    }

    /** Owned purchases. */
    public abw.a a(String type) {
        abw.a result = new abw.a();
        result.a = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith("owned.")) {
                String token = entry.getKey().substring(6);
                result.a.add(new abw((String) entry.getValue(), token, prefs.getBoolean("ack." + token, false)));
            }
        }
        return result;
    }

    /** Answers with one product details per requested id. */
    public void a(abz params, aca detailsListener) {
        List<aby> details = new ArrayList<>();
        for (String id : params.productIds) {
            details.add(new aby(id));
        }
        detailsListener.a(details);
    }

    /** Purchase flow: cancelled unless a test made the product paid. */
    public void a(Activity activity, abu params) {
        String productId = params.details.a();
        if (!prefs.getBoolean("paid." + productId, false)) {
            listener.a(new abv(1, "User cancelled"), null);
            return;
        }
        for (abw owned : a("inapp").a) {
            if (owned.a().equals(productId)) {
                listener.a(new abv(7, "Item already owned"), null);
                return;
            }
        }
        String token = UUID.randomUUID().toString();
        prefs.edit().putString("owned." + token, productId).apply();
        List<abw> purchases = new ArrayList<>();
        purchases.add(new abw(productId, token, false));
        listener.a(new abv(0, "OK"), purchases);
    }

    /** Acknowledges the owned purchase with the given token. */
    public void a(abp params, abq ackListener) {
        if (!prefs.contains("owned." + params.token)) {
            ackListener.a(new abv(8, "Item not owned"));
            return;
        }
        prefs.edit().putBoolean("ack." + params.token, true).apply();
        ackListener.a(new abv(0, "OK"));
    }

    public static class a {
        /** Enable pending purchases. */
        public boolean a;
        /** Purchases listener. */
        public abx b;
        private final Context context;

        private a(Context context) {
            this.context = context;
        }

        public abr a() {
            return new abr(context, b);
        }
    }
}
