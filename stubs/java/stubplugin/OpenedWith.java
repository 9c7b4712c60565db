/*
 * Stand-in helper shared by the stand-in plugin pages (the plugin APKs are not here): builds, in
 * code as plugin pages do, the view that shows a page's name and what it was opened with.
 */
package stubplugin;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.util.TreeSet;

public class OpenedWith {

    /**
     * "Title\nkey = value" for each key of args, sorted by key.
     */
    public static String describe(String title, Bundle args) {
        StringBuilder text = new StringBuilder(title);
        if (args != null) {
            for (String key : new TreeSet<>(args.keySet())) {
                text.append('\n').append(key).append(" = ").append(args.get(key));
            }
        }
        return text.toString();
    }

    public static TextView view(Context context, String title, Bundle args) {
        TextView textView = new TextView(context);
        textView.setText(describe(title, args));
        textView.setTextColor(Color.parseColor("#FF222222"));
        textView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(14);
        return textView;
    }
}
