package platformer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The phone for the tests: MicroEmulator without its window. The MIDlet comes from target/classes
 * through the emulator's MIDlet class loader, as the jar does, so the game's own statics are read
 * by reflection on that loader.
 */
public final class Phone {
    private static final DisplayComponent screen = new NoUiDisplayComponent();

    private static final EmulatorContext context = new EmulatorContext() {
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return screen;
        }

        public InputMethod getDeviceInputMethod() {
            return inputMethod;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fontManager;
        }

        public InputStream getResourceAsStream(String name) {
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }
    };

    /** The record store outlives a restart of the MIDlet, as the phone's does. */
    public final RecordStoreManager store;

    private Phone(RecordStoreManager store) {
        this.store = store;
    }

    /**
     * Sets up the emulated device and an empty record store, with the emulator's own launcher as
     * the running MIDlet, whose class finds the resources.
     */
    public static Phone device() {
        try {
            // The last test's MIDlet goes, with its display, which would paint over this test's.
            if (MIDletBridge.getMicroEmulator() != null && access() != null) {
                access().destroyApp(true);
            }
            Phone phone = new Phone(new MemoryRecordStoreManager());
            Common common = new Common(context);
            common.setRecordStoreManager(phone.store);
            if (DeviceFactory.getDevice() == null) {
                context.getDeviceFontManager().init();
            }
            common.initParams(new ArrayList(Arrays.asList("--appclasspath", "target/classes")),
                    new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
            MIDletBridge.getMIDletAccess(common.getLauncher()).startApp();
            return phone;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the MIDlet as the phone does, with this phone's record store, skips the splash with
     * two keys and waits for the main menu.
     */
    Phone toMenu() {
        Common common = new Common(context);
        common.setRecordStoreManager(store);
        common.initParams(new ArrayList(Arrays.asList("--appclasspath", "target/classes", "platformer.MGolfMIDlet")),
                null, J2SEDevice.class);
        common.initMIDlet(true);
        waitFor(() -> current() != null && current().getClass().getName().endsWith("SplashCanvas"));
        key(Canvas.KEY_NUM0);
        key(Canvas.KEY_NUM0);
        // The start shows the menu twice, the second time as the last step of MGolfMIDlet.run.
        waitFor(() -> !starting());
        if (!(current() instanceof List && "玩具高尔夫".equals(current().getTitle()))) {
            throw new AssertionError("no main menu: " + current());
        }
        return this;
    }

    private static boolean starting() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("platformer.MGolfMIDlet") && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static MIDletAccess access() {
        return MIDletBridge.getMIDletAccess();
    }

    public static DisplayAccess display() {
        return access().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    public static void key(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        pause(150);
    }

    /** Presses the key that the game canvas maps to a game action such as Canvas.FIRE. */
    static void action(int gameAction) {
        key(((Canvas) current()).getKeyCode(gameAction));
    }

    /** Picks a menu item and selects it, as the d-pad and FIRE do on the list. */
    static void menu(int index) {
        List list = (List) current();
        list.setSelectedIndex(index, true);
        display().commandAction(List.SELECT_COMMAND, list);
        pause(300);
    }

    /** Presses the soft key that shows the command with this label. */
    public static void softKey(String label) {
        for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
            Command command = ((SoftButton) button).getCommand();
            if (command != null && command.getLabel().equals(label)) {
                display().commandAction(command, current());
                pause(300);
                return;
            }
        }
        throw new AssertionError("no soft key " + label + " on " + current());
    }

    /** The text of a form whose items are all strings. */
    public static String text(Form form) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            text.append(((StringItem) form.get(i)).getText());
        }
        return text.toString();
    }

    static Class<?> game(String className) {
        try {
            return access().midlet.getClass().getClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String className, String name) throws Exception {
        Class<?> c = game(className);
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    /** A static field of a game class, such as get("platformer.GolfCanvas", "state"). */
    static Object get(String className, String name) {
        try {
            return field(className, name).get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int getInt(String className, String name) {
        return ((Integer) get(className, name)).intValue();
    }

    static void set(String className, String name, Object value) {
        try {
            field(className, name).set(null, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a method of a game object, or a static one with target null. */
    static Object call(String className, Object target, String name, Class<?>[] types, Object... args) {
        try {
            Method m = game(className).getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int state() {
        return getInt("platformer.GolfCanvas", "state");
    }

    static void waitForState(int state) {
        waitFor(() -> state() == state);
    }

    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out on " + current() + ", game state " + state());
                }
                pause(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
