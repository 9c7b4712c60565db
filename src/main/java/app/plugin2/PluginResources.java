/*
 * Resolves Android resource lookups in three steps: first this object's own AssetManager through
 * the superclass, then the Resources that PluginUtil.getPluginResource returns for the id, and
 * finally the Resources from PluginResourceHolder.getResourcesOrNull. Most id-based getters call
 * checkResourceId before the superclass lookup, but that helper only logs, so the chain always
 * starts with the superclass. The plugin step is skipped when no Resources is returned for the id,
 * and any exception from it sends the same request on to the holder. Exceptions from the holder
 * step reach the caller. A few getters answer id 0 directly, and getDisplayMetrics rebuilds
 * metrics from the default display when the superclass fails.
 */
package app.plugin2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.AnimRes;
import androidx.annotation.AnyRes;
import androidx.annotation.ArrayRes;
import androidx.annotation.BoolRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.FractionRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.RawRes;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.annotation.XmlRes;

import app.plugin.PluginResourceHolder;
import com.torbedor.plugin.plugin.PluginUtil;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.LOG;

import java.io.InputStream;

/**
 * Resources that fall back to the plugin's resources, then to the holder's resources,
 * when a lookup fails.
 */
public class PluginResources extends Resources {

    /**
     * The same AssetManager that was handed to the superclass, exposed through getAssetManager. It
     * is public and non-final, so reassigning it changes what getAssetManager returns but not the
     * assets the superclass reads.
     */
    public AssetManager assetManager;

    /**
     * Passes all three arguments straight to Resources, so the first step of every lookup reads
     * these assets with these metrics and this configuration.
     */
    public PluginResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
        this.assetManager = assets;
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    // Treats ids with these package prefixes as missing; any failure here is only logged.
    private void checkResourceId(int resId) {
        try {
            // toHexString drops leading zeros, so only ids with a nonzero top hex digit give eight
            // characters whose first two are the top byte. For example, 0x7b0a0001 gives
            // "7b0a0001" with prefix "7b", but 0x0100abcd gives "100abcd" with prefix "10".
            String idString = Integer.toHexString(resId);
            // For a one-character string such as "0" (from id 0), substring throws
            // StringIndexOutOfBoundsException, which the catch below logs.
            String type = idString.substring(0, 2);
            if (type.equals("7b") || type.equals("6f") ||
                    type.equals("77") || type.equals("76")) {
                // The catch in this same method takes this throw, so it never reaches the getters.
                // For a matching prefix the only effect is a log entry, and the caller then goes
                // on to the superclass lookup.
                throw new NotFoundException();
            }
        } catch (Exception e) {
            LOG.E("PluginResources",e.getMessage());
        }
    }


    /**
     * Returns an XML parser for an animation. The outer catch takes only NotFoundException, so
     * other runtime failures from the superclass reach the caller with no fallback.
     */
    @Override
    public XmlResourceParser getAnimation(@AnimRes int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getAnimation(id);
        } catch (NotFoundException e) {
            try {
                // Chooses a Resources by the id alone; null means no plugin claims it.
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getAnimation(id);
                }
                // Reached only when no plugin claims the id.
                return PluginResourceHolder.getResourcesOrNull().getAnimation(id);
            } catch (Exception ex) {
                // Reached when the plugin step threw anything, including the plugin's own
                // NotFoundException. This retry is not wrapped, so a failure here goes to the
                // caller.
                return PluginResourceHolder.getResourcesOrNull().getAnimation(id);
            }
        }
    }

    /**
     * Has no default value: if none of the three sources knows the id, the holder's
     * NotFoundException propagates instead of returning false.
     */
    @Override
    public boolean getBoolean(@BoolRes int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getBoolean(id);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getBoolean(id);
                }
                return PluginResourceHolder.getResourcesOrNull().getBoolean(id);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getBoolean(id);
            }
        }
    }

    /**
     * The same Theme object is forwarded unchanged to whichever source answers, and the result is
     * a packed ARGB int. As marked, it is only called on API 23 and above.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public int getColor(@ColorRes int id, @Nullable Theme theme) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getColor(id, theme);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getColor(id, theme);
                }
                return PluginResourceHolder.getResourcesOrNull().getColor(id, theme);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getColor(id, theme);
            }
        }
    }

    /**
     * For id 0 it skips checkResourceId and all lookups and returns a single-colour list.
     * Color.alpha(0) is 0 >>> 24 = 0, so every state maps to colour 0, which is fully transparent.
     */
    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public ColorStateList getColorStateList(int id, Theme theme) throws NotFoundException {
        try {
            if (id == 0) {
                return ColorStateList.valueOf(Color.alpha(0));
            } else {
                checkResourceId(id);
                return super.getColorStateList(id, theme);
            }
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getColorStateList(id, theme);
                }
                return PluginResourceHolder.getResourcesOrNull().getColorStateList(id, theme);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getColorStateList(id, theme);
            }
        }
    }

    /**
     * Returns pixels as a float, scaled by the metrics of whichever source answers; for example,
     * 16dp at density 2.0 gives 32.0f.
     */
    @Override
    public float getDimension(@DimenRes int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getDimension(id);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getDimension(id);
                }
                return PluginResourceHolder.getResourcesOrNull().getDimension(id);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getDimension(id);
            }
        }
    }

    /**
     * Same conversion as getDimension, but truncated to an int, so 10.7px becomes 10.
     */
    @Override
    public int getDimensionPixelOffset(int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getDimensionPixelOffset(id);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getDimensionPixelOffset(id);
                }
                return PluginResourceHolder.getResourcesOrNull().getDimensionPixelOffset(id);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getDimensionPixelOffset(id);
            }
        }
    }

    /**
     * Rounds to whole pixels instead of truncating, and a nonzero size that would round to 0
     * becomes 1. For example, 10.5px gives 11 and 0.3px gives 1.
     */
    @Override
    public int getDimensionPixelSize(@DimenRes int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getDimensionPixelSize(id);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getDimensionPixelSize(id);
                }
                return PluginResourceHolder.getResourcesOrNull().getDimensionPixelSize(id);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getDimensionPixelSize(id);
            }
        }
    }

    /**
     * Unlike the id getters, this catches Throwable from the superclass and never consults the
     * plugin or holder resources. The fallback builds a new DisplayMetrics on each call, so
     * changes a caller makes to it are not kept.
     */
    @Override
    public DisplayMetrics getDisplayMetrics() {
        try {
            return super.getDisplayMetrics();
        } catch (Throwable e) {
            DisplayMetrics metrics = new DisplayMetrics();
            try {
                // The window service comes from ContextUtils.getContext(). Any failure here is
                // logged, and the blank metrics, with DisplayMetrics default field values, are
                // returned.
                WindowManager manager = (WindowManager) ContextUtils.getContext()
                        .getSystemService(Context.WINDOW_SERVICE);
                Display display = manager.getDefaultDisplay();
                // Metrics are filled in only when a default display exists; otherwise the defaults
                // stay.
                if (display != null) {
                    manager.getDefaultDisplay().getMetrics(metrics);
                }
            } catch (Throwable e2) {
                LOG.E("getDisplayMetrics",e2.getMessage());
            }
            return metrics;
        }
    }

    /**
     * For id 0 it returns a new transparent ColorDrawable on each call. The catch takes any
     * Exception, not just NotFoundException, so any runtime failure while loading from the
     * superclass also falls through to the plugin and holder.
     */
    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        try {
            if (id == 0) {
                return new ColorDrawable(Color.TRANSPARENT);
            } else {
                checkResourceId(id);
                return super.getDrawable(id);
            }
        } catch (Exception e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getDrawable(id);
                }
                return PluginResourceHolder.getResourcesOrNull().getDrawable(id);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getDrawable(id);
            }
        }
    }

    /**
     * The density is passed unchanged to each source. Only NotFoundException triggers the fallback
     * here, unlike single-argument getDrawable.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Drawable getDrawableForDensity(@DrawableRes int id, int density, @Nullable Theme theme) {
        try {
            checkResourceId(id);
            return super.getDrawableForDensity(id, density, theme);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getDrawableForDensity(id, density, theme);
                }
                return PluginResourceHolder.getResourcesOrNull().getDrawableForDensity(id, density, theme);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getDrawableForDensity(id, density, theme);
            }
        }
    }

    /**
     * Scales the stored fraction by base or, for parent-relative values, by pbase. For example,
     * "50%" with base 200 gives 100, and "50%p" with pbase 300 gives 150.
     */
    @Override
    public float getFraction(@FractionRes int id, int base, int pbase) {
        try {
            checkResourceId(id);
            return super.getFraction(id, base, pbase);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getFraction(id, base, pbase);
                }
                return PluginResourceHolder.getResourcesOrNull().getFraction(id, base, pbase);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getFraction(id, base, pbase);
            }
        }
    }

    /**
     * A name lookup has no id to route by, so it skips checkResourceId and the plugin step and
     * goes from the superclass straight to the holder. The superclass returns 0 for an unknown
     * name rather than throwing, and that 0 is returned as is.
     */
    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        try {
            return super.getIdentifier(name, defType, defPackage);
        } catch (NotFoundException e) {
            return PluginResourceHolder.getResourcesOrNull().getIdentifier(name, defType, defPackage);
        }
    }

    /**
     * Integer-array lookup with no id-0 shortcut: id 0 gets a logged substring failure in
     * checkResourceId, then a superclass miss, and then the fallbacks.
     */
    @NonNull
    @Override
    public int[] getIntArray(@ArrayRes int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getIntArray(id);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getIntArray(id);
                }
                return PluginResourceHolder.getResourcesOrNull().getIntArray(id);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getIntArray(id);
            }
        }
    }

    /**
     * A missing integer has no default; the holder's exception reaches the caller when every
     * source misses.
     */
    @Override
    public int getInteger(@IntegerRes int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getInteger(id);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getInteger(id);
                }
                return PluginResourceHolder.getResourcesOrNull().getInteger(id);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getInteger(id);
            }
        }
    }

    /**
     * The parser comes from whichever source answers. The caller should close it when finished,
     * since XmlResourceParser is AutoCloseable.
     */
    @Override
    public XmlResourceParser getLayout(int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getLayout(id);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getLayout(id);
                }
                return PluginResourceHolder.getResourcesOrNull().getLayout(id);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getLayout(id);
            }
        }
    }

    /**
     * Decodes a Movie from the raw resource in the first source that has the id.
     */
    @Override
    public Movie getMovie(@RawRes int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getMovie(id);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getMovie(id);
                }
                return PluginResourceHolder.getResourcesOrNull().getMovie(id);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getMovie(id);
            }
        }
    }

    /**
     * The quantity selects the plural form using the answering source's locale, and formatArgs are
     * then formatted into it. For example, quantity 1 in English picks the "one" form.
     */
    @NonNull
    @Override
    public String getQuantityString(@PluralsRes int id, int quantity, Object... formatArgs) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getQuantityString(id, quantity, formatArgs);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getQuantityString(id, quantity, formatArgs);
                }
                return PluginResourceHolder.getResourcesOrNull().getQuantityString(id, quantity, formatArgs);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getQuantityString(id, quantity, formatArgs);
            }
        }
    }

    /**
     * Returns the chosen plural string as stored, with no formatting applied.
     */
    @NonNull
    @Override
    public String getQuantityString(@PluralsRes int id, int quantity) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getQuantityString(id, quantity);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getQuantityString(id, quantity);
                }
                return PluginResourceHolder.getResourcesOrNull().getQuantityString(id, quantity);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getQuantityString(id, quantity);
            }
        }
    }

    /**
     * Like getQuantityString, but returns a CharSequence, so any styling spans in the plural text
     * are kept.
     */
    @NonNull
    @Override
    public CharSequence getQuantityText(@PluralsRes int id, int quantity) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getQuantityText(id, quantity);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getQuantityText(id, quantity);
                }
                return PluginResourceHolder.getResourcesOrNull().getQuantityText(id, quantity);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getQuantityText(id, quantity);
            }
        }
    }

    /**
     * For a full name "pkg:string/title" this returns "title", as read from the table of whichever
     * source answers.
     */
    @Override
    public String getResourceEntryName(@AnyRes int resid) throws NotFoundException {
        try {
            checkResourceId(resid);
            return super.getResourceEntryName(resid);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(resid);
                if (pluginResources != null) {
                    return pluginResources.getResourceEntryName(resid);
                }
                return PluginResourceHolder.getResourcesOrNull().getResourceEntryName(resid);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getResourceEntryName(resid);
            }
        }
    }

    /**
     * Returns the full "package:type/entry" form; the package part reflects the source that
     * resolved the id.
     */
    @Override
    public String getResourceName(int resid) throws NotFoundException {
        try {
            checkResourceId(resid);
            return super.getResourceName(resid);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(resid);
                if (pluginResources != null) {
                    return pluginResources.getResourceName(resid);
                }
                return PluginResourceHolder.getResourcesOrNull().getResourceName(resid);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getResourceName(resid);
            }
        }
    }

    /**
     * Returns only the package part, for example "pkg" for "pkg:string/title", so it shows which
     * source's table held the id.
     */
    @Override
    public String getResourcePackageName(@AnyRes int resid) throws NotFoundException {
        try {
            checkResourceId(resid);
            return super.getResourcePackageName(resid);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(resid);
                if (pluginResources != null) {
                    return pluginResources.getResourcePackageName(resid);
                }
                return PluginResourceHolder.getResourcesOrNull().getResourcePackageName(resid);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getResourcePackageName(resid);
            }
        }
    }

    /**
     * Returns only the type part, for example "string" for "pkg:string/title".
     */
    @Override
    public String getResourceTypeName(@AnyRes int resid) throws NotFoundException {
        try {
            checkResourceId(resid);
            return super.getResourceTypeName(resid);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(resid);
                if (pluginResources != null) {
                    return pluginResources.getResourceTypeName(resid);
                }
                return PluginResourceHolder.getResourcesOrNull().getResourceTypeName(resid);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getResourceTypeName(resid);
            }
        }
    }

    /**
     * For id 0 it returns an empty string with no lookup and no log entry.
     */
    @Override
    public String getString(int id) throws NotFoundException {
        try {
            if (id == 0) {
                return "";
            } else {
                checkResourceId(id);
                return super.getString(id);
            }
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getString(id);
                }
                return PluginResourceHolder.getResourcesOrNull().getString(id);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getString(id);
            }
        }
    }

    /**
     * Unlike the single-argument form, this has no id-0 shortcut, so id 0 goes through the full
     * chain. The format arguments are forwarded unchanged to each source.
     */
    @NonNull
    @Override
    public String getString(@StringRes int id, Object... formatArgs) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getString(id, formatArgs);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getString(id, formatArgs);
                }
                return PluginResourceHolder.getResourcesOrNull().getString(id, formatArgs);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getString(id, formatArgs);
            }
        }
    }

    /**
     * String-array lookup using the same chain; when all sources miss, the holder's
     * NotFoundException reaches the caller.
     */
    @NonNull
    @Override
    public String[] getStringArray(@ArrayRes int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getStringArray(id);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getStringArray(id);
                }
                return PluginResourceHolder.getResourcesOrNull().getStringArray(id);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getStringArray(id);
            }
        }
    }

    /**
     * Returns the text with any styling spans kept, unlike getString.
     */
    @Override
    public CharSequence getText(int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getText(id);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getText(id);
                }
                return PluginResourceHolder.getResourcesOrNull().getText(id);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getText(id);
            }
        }
    }

    /**
     * Returns a styled text array from the first source that resolves the id.
     */
    @NonNull
    @Override
    public CharSequence[] getTextArray(@ArrayRes int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getTextArray(id);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getTextArray(id);
                }
                return PluginResourceHolder.getResourcesOrNull().getTextArray(id);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getTextArray(id);
            }
        }
    }

    /**
     * Writes into outValue instead of returning a value. With resolveRefs true, references are
     * followed inside whichever source answers. The first catch takes any Exception, so every
     * superclass failure reaches the plugin step.
     */
    @Override
    public void getValue(int id, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        try {
            checkResourceId(id);
            super.getValue(id, outValue, resolveRefs);
        } catch (Exception e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    pluginResources.getValue(id, outValue, resolveRefs);
                } else {
                    // Because the method returns nothing, this branch needs an explicit else; the
                    // same outValue is handed to the holder.
                    PluginResourceHolder.getResourcesOrNull().getValue(id, outValue, resolveRefs);
                }
            } catch (Exception ex) {
                PluginResourceHolder.getResourcesOrNull().getValue(id, outValue, resolveRefs);
            }
        }
    }

    /**
     * Returns a parser for a compiled XML resource; the caller should close it when done.
     */
    @Override
    public XmlResourceParser getXml(@XmlRes int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getXml(id);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getXml(id);
                }
                return PluginResourceHolder.getResourcesOrNull().getXml(id);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getXml(id);
            }
        }
    }

    /**
     * The caller owns the returned stream and must close it.
     */
    @Override
    public InputStream openRawResource(@RawRes int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.openRawResource(id);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.openRawResource(id);
                }
                return PluginResourceHolder.getResourcesOrNull().openRawResource(id);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().openRawResource(id);
            }
        }
    }

    /**
     * The caller's TypedValue is passed to whichever source answers and is written by that source
     * while it opens the stream.
     */
    @Override
    public InputStream openRawResource(@RawRes int id, TypedValue value) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.openRawResource(id, value);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.openRawResource(id, value);
                }
                return PluginResourceHolder.getResourcesOrNull().openRawResource(id, value);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().openRawResource(id, value);
            }
        }
    }

    /**
     * The caller owns the returned descriptor and must close it.
     */
    @Override
    public AssetFileDescriptor openRawResourceFd(@RawRes int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.openRawResourceFd(id);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.openRawResourceFd(id);
                }
                return PluginResourceHolder.getResourcesOrNull().openRawResourceFd(id);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().openRawResourceFd(id);
            }
        }
    }

    /**
     * Updates only this object. The plugin and holder resources used in fallbacks keep their own
     * configuration and metrics.
     */
    @Override
    public void updateConfiguration(Configuration config, DisplayMetrics metrics) {
        super.updateConfiguration(config, metrics);
    }

    /**
     * The superclass form returns def for id 0 or an id with no text rather than throwing, so the
     * fallback runs only if it does throw NotFoundException.
     */
    @Override
    public CharSequence getText(@StringRes int id, CharSequence def) {
        try {
            checkResourceId(id);
            return super.getText(id, def);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getText(id, def);
                }
                return PluginResourceHolder.getResourcesOrNull().getText(id, def);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getText(id, def);
            }
        }
    }

    /**
     * There is no id to route by, so it goes from the superclass straight to the holder with no
     * check and no plugin step.
     */
    @Override
    public void getValue(String name, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        try {
            super.getValue(name, outValue, resolveRefs);
        } catch (NotFoundException e) {
            PluginResourceHolder.getResourcesOrNull().getValue(name, outValue, resolveRefs);
        }
    }

    /**
     * Theme-less colour lookup with the same chain as the themed overload.
     */
    @Override
    public int getColor(@ColorRes int id) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getColor(id);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getColor(id);
                }
                return PluginResourceHolder.getResourcesOrNull().getColor(id);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getColor(id);
            }
        }
    }

    /**
     * For id 0 it returns a single-colour list of 0, the same fully transparent result as the
     * themed overload, without any lookup.
     */
    @Nullable
    @Override
    public ColorStateList getColorStateList(int id) throws NotFoundException {
        try {
            if (id == 0) {
                return ColorStateList.valueOf(0);
            } else {
                checkResourceId(id);
                return super.getColorStateList(id);
            }
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getColorStateList(id);
                }
                return PluginResourceHolder.getResourcesOrNull().getColorStateList(id);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getColorStateList(id);
            }
        }
    }

    /**
     * There is no id-0 shortcut, and only NotFoundException triggers the fallback, unlike
     * single-argument getDrawable, which catches every Exception.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Drawable getDrawable(@DrawableRes int id, @Nullable Theme theme) throws NotFoundException {
        try {
            checkResourceId(id);
            return super.getDrawable(id, theme);
        } catch (NotFoundException e) {
            try {
                Resources pluginResources = PluginUtil.getPluginResource(id);
                if (pluginResources != null) {
                    return pluginResources.getDrawable(id, theme);
                }
                return PluginResourceHolder.getResourcesOrNull().getDrawable(id, theme);
            } catch (Exception ex) {
                return PluginResourceHolder.getResourcesOrNull().getDrawable(id, theme);
            }
        }
    }


}
