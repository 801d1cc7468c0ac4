/*
 * Application subclass that, at process start, runs an empty setup hook and then replaces the
 * monospace typeface with a bundled TTF font.
 */
package at.bs.euro2016;

import android.support.multidex.MultiDexApplication;

import at.bs.euro2016.util.FontsOverride;

public class MyApplication  extends MultiDexApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        initSingletons();
        overrideFonts();
    }

    protected void overrideFonts()
    {
        // replace the default monospace font with the included TTF file
        FontsOverride.setDefaultFont(this, "MONOSPACE", "titlefont.ttf");
    }

    /**
     * Empty hook that runs before fonts are overridden, so subclasses can prepare shared objects
     * first.
     */
    protected void initSingletons()
    {
    }
}
