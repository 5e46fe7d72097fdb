/*
 * Runs the MIDlet's screens and saved data: a list menu, help and about forms, a ranking form, the
 * game canvas and a record store named Golf. On first launch startApp starts run on a new thread,
 * which shows the splash, loads saved progress and ranking, prepares the game and opens the menu.
 * quitGame starts run again; with GolfCanvas.state no longer 0 it saves the ranking, closes the
 * store and exits. Most members are static, so other screens call showMenu, checkRanking and
 * showIntro directly.
 */
package platformer;

import app.ranking.RankingForm;
import app.sprite.SplashCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class MGolfMIDlet extends MIDlet implements Runnable, CommandListener {
    public static MGolfMIDlet instance;
    /**
     * 0 before the first start, 2 or 3 while paused (3 when the game was suspended), 1 after a
     * resume.
     */
    public static int state = 0;

    public static final int MENU_START = 0;

    public static final int MENU_CONTINUE = 1;

    private static final int MENU_RANKING = 2;

    private static final int MENU_HELP = 3;

    private static final int MENU_ABOUT = 4;

    private static final int MENU_EXIT = 5;

    private static final int MENU_OK = 6;

    private static final int MENU_GAME = 7;

    private static final int MENU_HELP_TEXT = 8;

    private static final int MENU_ABOUT_TEXT = 9;

    public static final int MENU_NEW_RECORD = 10;

    public static final int MENU_LOADING = 11;

    public static final int MENU_RETURN = 12;

    public static final int MENU_INPUT_NAME = 13;

    public static final int MENU_PAR = 14;

    public static final int MENU_STROKES = 15;

    public static final int MENU_TOTAL_SCORE = 16;

    public static final int MENU_PRESS_ANY_KEY = 17;

    /**
     * The constants index strings by position.
     */
    public static String[] strings = {
            "开始游戏",
            "继续游戏",
            "排行榜",
            "游戏帮助",
            "关于",
            "退出游戏",
            "确定",
            "玩具高尔夫",
            "左右浏览键：每关开始前，放慢或加快浏览地图的速度；\n数字键4和6：从4种球中选择1个下次要击打的球；\n数字键 5：确定击球角度和击球力量；\n'*'键：呼出游戏菜单。\n\n“玩具高尔夫”是一款体育模拟类游戏，玩家将扮演一个玩具士兵，在一所大房子里进行高尔夫比赛。游戏中为玩家提供了4种不同功能的球，只要能够善加利用，他们都会成为通关的法宝。还等什么，快来加入这个神奇的玩具世界，创造你的辉煌战绩吧！",
            "Example Studio\n版本:1.0\n语言:简体中文\n信息.:www.studio.example",
            "新纪录",
            "载入中...",
            "返回游戏",
            "输入你的姓名",
            "标准杆",
            "杆数",
            "总成绩",
            "按任意键"
    };

    private static GolfCanvas gameCanvas = new GolfCanvas();

    public static Display display;

    public static List menuList;

    private static Form helpForm;

    private static Form aboutForm;

    public static RankingForm rankingForm;

    private static StringItem[] strItemArray = new StringItem[3];

    /**
     * The help and about forms share this command.
     */
    public static Command okCommand = new Command(strings[MENU_OK], Command.BACK, 3);

    private static RecordStore recordStore;

    public MGolfMIDlet() {
        // Only the first instance builds the menu and forms and becomes instance.
        if (instance == null) {
            instance = this;
            String[] menuItems = {strings[MENU_START], strings[MENU_CONTINUE], strings[MENU_RANKING], strings[MENU_HELP], strings[MENU_ABOUT], strings[MENU_EXIT]};

            menuList = new List(strings[MENU_GAME], List.IMPLICIT, menuItems, null);
            menuList.setCommandListener(this);

            helpForm = new Form(strings[MENU_HELP]);
            helpForm.append(strings[MENU_HELP_TEXT]);
            helpForm.setCommandListener(this);
            aboutForm = new Form(strings[MENU_ABOUT]);
            aboutForm.append(strings[MENU_ABOUT_TEXT]);
            aboutForm.setCommandListener(this);
            helpForm.addCommand(okCommand);
            aboutForm.addCommand(okCommand);
        }
    }

    public void startApp() {
        if (state == 0) {
            display = Display.getDisplay(this);
            // rankingForm must exist before run's loadScores and later checkRanking use it.
            rankingForm = new RankingForm(2);
            rankingForm.show(display, menuList);
            new Thread(this).start();
        } else if (state != 1) {
            // Restores the suspended flag saved by pauseApp; a call while state is 1 does nothing.
            GolfCanvas.suspended = state == 3;
            state = 1;
        }
    }

    public void pauseApp() {
        state = GolfCanvas.suspended ? 3 : 2;
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void showMenu(int menuItem) {
        // Waits 60 ms, then selects the item and shows the menu; menuItem must index one of the
        // six entries.
        SplashCanvas.sleep(60);
        menuList.setSelectedIndex(menuItem, true);
        display.setCurrent(menuList);
    }

    public static void quitGame() {
        // Moving GolfCanvas.state away from 0 sends the new thread's run into its shutdown branch.
        GolfCanvas.state = 100;
        GolfCanvas.quitRequested = true;
        new Thread(instance).start();
    }

    private static void closeStore() {
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {

            }
            recordStore = null;
        }
    }

    private static boolean loadScores() {
        try {
            // With create set to false a missing store throws RecordStoreNotFoundException,
            // handled below by creating it.
            recordStore = RecordStore.openRecordStore("Golf", false);
            byte[] buffer = recordStore.getRecord(1);
            int offset = buffer.length;

            // Reads the last eight bytes backwards, so each four-byte little-endian group decodes
            // whole, strokes first and then the hole. Example: {3,0,0,0,4,1,0,0} gives 0x104 = 260
            // strokes and hole 3.
            for (int n = 0; n < 2; n++) {
                int value = 0;
                for (int shift = 0; shift < 4; shift++) {

                    value = (value << 8) | (buffer[--offset] & 0xFF);
                }
                if (n == 0) {
                    GolfCanvas.totalStrokes = value;
                } else {
                    GolfCanvas.holeIndex = value;
                }
            }
            rankingForm.load(recordStore);
            return true;
        } catch (RecordStoreNotFoundException e) {
            closeStore();
            try {
                // A new store gets the score record as record 1 plus the default ranking; the
                // method still returns false, since nothing was loaded.
                recordStore = RecordStore.openRecordStore("Golf", true);
                saveRecords(0);
            } catch (RecordStoreException e2) {

            }
        } catch (RecordStoreException e) {

        }
        return false;
    }

    private static void saveRecords(int overwrite) {
        try {
            // Only overwrite == 0 appends the score record; other values leave it untouched.
            if (overwrite == 0) {
                saveScore(overwrite);
            }
            // Initial ranking records.
            String[] defaultNames = {"EX", "EXA", "EXAM", "EXAMP", "AAA"};
            int[] defaultScores = {0, 10, 50, 100, 500};
            rankingForm.save(recordStore, overwrite, defaultNames, defaultScores);
        } catch (RecordStoreException e) {

        }
    }

    /**
     * Writes holeIndex, then totalStrokes, low byte first. For example, hole 3 and 260 strokes
     * give {3,0,0,0, 4,1,0,0}. An overwrite of 0 adds a new record; any other value overwrites
     * record 1. Always returns 0, and store errors are dropped.
     */
    public static int saveScore(int overwrite) {
        byte[] bytes = new byte[8];
        int wordIndex = 0;

        for (int n = 0; n < 2; n++) {
            int value;
            if (n == 0) {
                value = GolfCanvas.holeIndex;
            } else {
                value = GolfCanvas.totalStrokes;
            }
            for (int shift = 0; shift < 4; shift++) {
                bytes[wordIndex] = (byte) (value & 0xFF);
                value >>= 8;
                wordIndex++;
            }
        }

        try {
            if (overwrite == 0) {
                recordStore.addRecord(bytes, 0, bytes.length);
            } else {
                recordStore.setRecord(1, bytes, 0, bytes.length);
            }
        } catch (RecordStoreException e) {

        }
        return 0;
    }

    public void showSplash() {
        SplashCanvas splashCanvas = new SplashCanvas(0);
        display.setCurrent(splashCanvas);
        // run executes on this thread and returns only once the splash has finished, so
        // stopAndWait finds stopped set and returns at once.
        splashCanvas.run();
        splashCanvas.stopAndWait();
    }

    public void run() {
        if (GolfCanvas.state == 0) {
            showSplash();

            // The game canvas shows while scores load and the game is prepared; after a 1.5 s wait
            // the menu opens with Continue selected.
            display = Display.getDisplay(this);
            display.setCurrent(gameCanvas);
            loadScores();
            SplashCanvas.sleep(1500);
            gameCanvas.initGame();
            showMenu(MENU_CONTINUE);
        } else {
            // In the shutdown branch the ranking is saved with overwrite 1, so the score record
            // itself is not rewritten here.
            saveRecords(1);
            closeStore();
            notifyDestroyed();
        }
    }

    public static void checkRanking() {
        // A zero from insertScore leads to the menu with Start selected; any other result changes
        // no screen here.
        if (rankingForm.insertScore(GolfCanvas.totalStrokes) == 0) {
            showMenu(MENU_START);
        }
    }

    public static void showIntro() {
        // Each call builds a new IntroCanvas, which starts its own animation thread.
        display.setCurrent(new IntroCanvas());
    }

    public void commandAction(Command c, Displayable d) {
        // The list is IMPLICIT, so a selection arrives here and the command itself is not checked.
        if (d == menuList) {
            switch (menuList.getSelectedIndex()) {
            case MENU_START:
                // After a start, item 1 is relabelled with strings[MENU_RETURN]. The
                // Continue case uses this to tell the two labels apart.
                menuList.set(MENU_CONTINUE, strings[MENU_RETURN], null);
                gameCanvas.restartGame();
                display.setCurrent(gameCanvas);
                return;

            case MENU_CONTINUE:
                // This compares the label's text with the array element.
                if (menuList.getString(MENU_CONTINUE).equals(strings[MENU_CONTINUE])) {
                    menuList.set(MENU_CONTINUE, strings[MENU_RETURN], null);
                    // holeIndex steps back by one before nextHole; when nextHole returns false the
                    // display is not switched.
                    GolfCanvas.holeIndex = GolfCanvas.holeIndex - 1;
                    if (!GolfCanvas.nextHole()) {
                        return;
                    }
                } else {
                    // Returning to a running game only clears GolfCanvas.inputLocked.
                    GolfCanvas.inputLocked = false;
                }
                display.setCurrent(gameCanvas);
                return;

            case MENU_RANKING:
                display.setCurrent(rankingForm);
                return;

            case MENU_HELP:
                display.setCurrent(helpForm);
                return;

            case MENU_ABOUT:
                display.setCurrent(aboutForm);
                return;

            case MENU_EXIT:
                display.setCurrent(new CreditsCanvas());
                return;

            default:
                return;
            }
        }
        // Any other displayable, such as the help and about forms through okCommand, returns to
        // the menu keeping its current selection.
        showMenu(menuList.getSelectedIndex());
    }
}
