/*
 * Creates views for a LayoutInflater by reflection when the wrapped factory cannot. onCreateView
 * asks that factory first; only when it yields null is the tag resolved here: a bare name such as
 * "TextView" is tried with each framework package prefix in order, and a dotted name is loaded as
 * written. Classes always come from the application context's class loader, and constructors that
 * are found go into a static cache shared by every instance. Returning null leaves the view to
 * LayoutInflater's own creation path.
 */
package app.plugin;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.torbedor.utils.ContextUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * @ClassName: ViewInflaterFactory
 * @Description: TODO(View 创建工厂类)
 */
public class ViewInflaterFactory implements LayoutInflater.Factory2 {

    public static final Class<?>[] CONSTRUCTOR_SIGNATURE = new Class<?>[]{Context.class, AttributeSet.class};
    /**
     * Keyed by the tag name as written, not the full class name, so a bare name resolves through
     * the prefixes only on its first use.
     */
    public static final HashMap<String, Constructor<? extends View>> mConstructorMap = new HashMap<>();
    public static final String[] PREFIXES = new String[]{"android.widget.", "android.webkit.", "android.app.", "android.view."}; // 构造 View 时，可能需要补全的包名
    public static final int[] THEME_ATTRS = new int[]{
        android.R.attr.textColor,
        android.R.attr.background,
        android.R.attr.src,
        android.R.attr.layout_width,
        android.R.attr.layout_height,
        android.R.attr.paddingTop,
        android.R.attr.paddingBottom,
        android.R.attr.colorControlActivated,
    };
    public static final int[] THEME_ATTRS_SUB = new int[]{
        android.R.attr.textColor,
        android.R.attr.background,
        android.R.attr.src,
        android.R.attr.colorControlActivated,
    };

    public LayoutInflater inflater;
    public LayoutInflater.Factory delegateFactory = null;

    /**
     * One array is reused by every call and filled just before each newInstance.
     */
    public final Object[] mConstructorArgs = new Object[2];

    public Handler handler = new Handler(Looper.getMainLooper());

    public ViewInflaterFactory(LayoutInflater inflater, LayoutInflater.Factory factory) {
        this.inflater = inflater;
        this.delegateFactory = factory;
    }

    private View createViewByName(String name, String prefix, Context context, AttributeSet set) {
        Constructor<? extends View> constructor = mConstructorMap.get(name);
        try {
            if (constructor == null) {
                String fullName = prefix != null ? prefix + name : name;
                // Uses the application context's loader, not the loader of the context passed in,
                // so a class visible only to another loader is not found and the prefix attempt
                // fails.
                Class<?> clazz = ContextUtils.getContext().getClassLoader().loadClass(fullName);
                Class<? extends View> viewClass = clazz.asSubclass(View.class);
                constructor = viewClass.getConstructor(CONSTRUCTOR_SIGNATURE); // constructor 可以缓存，否则每次都要进行反射查找
                constructor.setAccessible(true);
                mConstructorMap.put(name, constructor);
            }
            Object[] mConstructorArgs = this.mConstructorArgs;
            mConstructorArgs[0] = context;
            mConstructorArgs[1] = set;
            View view = constructor.newInstance(mConstructorArgs);
            if (view instanceof ViewStub) {
                // Use the same context when inflating ViewStub later.
                ViewStub viewStub = (ViewStub) view;
                // setLayoutInflater exists only from API 16, so on older releases the stub keeps
                // its default inflater.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    viewStub.setLayoutInflater(inflater);
                }
            }
            return view;
        } catch (Exception ignore) {
        }
        // Any failure, such as a missing class or a class that is not a View, yields null so the
        // caller can try the next prefix.
        return null;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        View view = null;

        if (delegateFactory != null) {
            view = delegateFactory.onCreateView(name, context, attrs);
        }

        if (view == null) {
            if (-1 == name.indexOf('.')) {
                // Prefixes are tried in array order; e.g. "WebView" fails under android.widget.
                // and succeeds under android.webkit., its constructor is cached under "WebView",
                // and later inflations hit the cache on the first prefix.
                for (String prefix : PREFIXES) {
                    try {
                        view = createViewByName(name, prefix, context, attrs);
                    } catch (Exception ignore) {
                    }
                    if (view != null) {
                        break;
                    }
                }
            } else {
                view = createViewByName(name, null, context, attrs);
            }
        }

        return view;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // The parent is not used; creation depends only on the name, context and attributes.
        return onCreateView(name, context, attrs);
    }

    public void release() {

    }
}
