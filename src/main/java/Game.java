import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Main game canvas: runs the frame loop, reads the keys and draws every game state.
 */
public final class Game extends Canvas implements Runnable {
    private static Game gameInstance;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static boolean cameraMoved;
    public static int scrollX;
    public static int cameraTarget;
    private static int stateTimer;
    public static Random random = new Random();
    private static SceneManager scene;
    private static Font font;
    private static short fontHeight;
    public static Graphics g;
    private static Graphics g2;
    private static int keyState;
    public static int pressedKeys;
    public static int lastKeys;
    private static int releasedKeys;
    private static int keyLock;
    public static int gameState = -100;
    private MenuScreens menu = new MenuScreens();
    public static boolean paused;
    private static boolean hidden;
    private static byte[][] tileData = new byte[1][];
    public static int[] tileCols;
    public static int[] tileRows;
    private static int[] tileRowStride;
    private static int[] tilesetCols = new int[2];
    private static Image[] tilesets = new Image[3];
    private static Image mapBuffer;
    private static Image[] menuImages = new Image[4];
    private static int bufferWidth;
    private static int bufferHeight;
    public static int tileWidth = 16;
    public static int tileHeight = 16;
    private int cachedX1;
    private int cachedX2;
    private int cachedY1;
    private int cachedY2;
    public static int mapStatus = 0;
    public static boolean mapDirty = true;
    private static byte pendingSelection;
    public static Image hpSmall;
    public static Image npc1;
    public static Image npc2;
    public static Image npc3;
    public static Image npcBoss;
    public static Image npcBoss1;
    public static Image ceo;
    public static Image people1;
    public static Image people2;
    public static Image people3;
    public static Image drug;
    public static int[] playerStats;
    private static int[] initialStats;
    public static int partySize;
    public static int[] drawPos;
    private static boolean extraMenu;
    private static boolean skillEnabled;
    public static boolean flipEnabled;
    private static DirectGraphics bufferDirect;
    public static DirectGraphics directGraphics;
    private static int platform;
    private static String musicLabel;
    private long lastFrameTime;
    private static int loadStep;
    public static int levelId;
    private static byte menuScroll;
    private static boolean scrollDone;
    public static boolean soundOn;
    private static byte subMenuType;
    public static boolean inDialog;
    private static boolean introDone;
    private static Image dialogFrame;
    private int loadPhase;
    private int transitionFrame;
    public static boolean bossPending;
    private static int dialogIndex;
    private String[] dialogLines;
    private int[] dialogFlags;
    private Image[] dialogPortraits;
    private int prevState;
    private int frameCount;
    private long frameDelay;
    private static byte[] scriptData;
    private int introX;
    private int introOffset;
    private static int[] unlockFlags;
    private static boolean gameOver;
    static Image[] heroFrames;
    static Image hpBig;
    private static Image levelImage;
    private static Image heroStateImage;
    private static Image[] buttonImages;
    public static boolean mapLocked;
    private static int tileSrcX;
    private static int tileSrcY;
    private int[] levelNumbers;
    private static int[] levelStartX;
    private static int[] levelStartY;
    private int menuCursor;
    private static int savedState;
    private Image helpImage;
    private static int helpPage;
    private static int helpPages;
    private boolean fromGameMenu;
    private static Image lastBg;
    private static Image moreBg;
    private static int canvasWidth;
    private static int canvasHeight;
    private String[] storyText;
    private String[] introText;
    private String[] failLines;
    private int introDelay;
    private int introScroll;
    private int introStep;
    private int introSpeed;
    private int subMenuCursor;
    public static int saveIndex;
    private static int[] bonusStats;
    private static boolean showStats;
    private static int statDelay;
    private static int[] expRecords;
    private static int expCount;
    private static int[] expRequired;
    public static int respawnY;
    public static int respawnX;
    public static int slopeKindMax = 3;
    public static boolean pendingSelect;
    public static int nextLevel;
    private static Player player;
    private static String[] mimeTypes;
    private static String currentMusic;
    private int endPhase;
    private int endScroll;
    private String[] endStory;
    private static int bossLevel;
    private boolean logoMusic;
    private boolean logoFade;
    private boolean logoShowing;
    private boolean logoStarted;
    private int logoTimer;
    private Image logoImage;
    private Image soundAskImage;
    private Image bgImage;
    private Image[] logoFrames;
    private int screenW;
    private int screenH;
    private int[] logoX;
    private int[] stepX;
    private int[] levelSpecial;
    private int logoY;
    private static int defaultDamage;
    private int[][] level1Script;
    private static int scriptIndex;
    private Image logoFrame51;
    private Image logoFrame52;
    private boolean smallScreen;
    private int menuMode;
    private int statY;
    private int statX;
    static boolean inBattle;
    public static int battleStep;
    public static int battleTimer;
    private static int selectedGate;
    private Image chBack;
    private Image chOption;
    private Image chMenu;
    private Image[] gateImages;
    private Image uiBg;
    private Image inMenuBg;
    private int returnState;
    private static Image arrowImage;
    private static Image uiBack;
    private static Image uiHit;
    private Image[] storyImages;
    private String[] storyPaths;
    private static int unlockedGates;
    private static int maxGate;

    static {
        byte[] unusedSteps = {1, 4, 6, 8, 10};
        playerStats = new int[]{1, 100, 100, 100, 100, 30, 16, 0, 60, 1, 100, 100, 100, 100, 25, 7, 0, 60, 1, 500, 500, 60, 60, 30, 8, 0, 60};
        initialStats = new int[]{1, 100, 100, 80, 100, 30, 16, 0, 60, 1, 500, 500, 80, 80, 25, 7, 0, 60, 1, 500, 500, 60, 60, 30, 8, 0, 60};
        partySize = 3;
        drawPos = new int[3];
        extraMenu = true;
        skillEnabled = true;
        flipEnabled = true;
        platform = 1;
        String[] unusedTaunt = {"明熙：蛮…牛…你竟然敢^…竟敢不来！！看我不^抽死你！^"};
        musicLabel = "";
        int[][] unusedSequences = {{39, 1, 2, 3, 4, 5, 39, 36}, {39, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 35, 36},
                {3, 19, 21, 35, 36}, {39, 1, 2, 3, 4, 5, 35, 36}, {39, 26, 28, 27}, {39, 32, 34, 33}, {39, 29, 31, 30}};
        levelId = 0;
        soundOn = false;
        inDialog = false;
        byte[][] unusedGroups = {{15, 16}, {6, 7, 9, 11, 12}};
        scriptData = new byte[0];
        unlockFlags = new int[5];
        unlockFlags[4] = 1;
        int[] unusedOrder = {1, 2, 3, 4, 5};
        int[] unusedCosts = {1, 10, 15, 20, 25, 30, 35, 40, 50, 50};
        String[] unusedPauseItems = {"返回游戏", "返回主菜单", "游戏声音", "游戏帮助", "退出游戏"};
        heroFrames = new Image[3];
        heroStateImage = null;
        buttonImages = new Image[4];
        levelStartX = new int[]{20, 250, 58, 58, 60, 66, 64, 60, 64, 52, 56, 76, 0, 0};
        levelStartY = new int[]{383, 239, 399, 399, 415, 399, 447, 271, 287, 287, 287, 383, 0, 0};
        helpPages = 2;
        canvasWidth = screenWidth;
        canvasHeight = screenHeight;
        saveIndex = 0;
        int[][] unusedTables = {
                {2, 2, 2, 2, 2, 2, 2, 2, 2, 43, 2, 2, 83, 63, 2, 2, 2, 43, 3, 2, 13, 83, 2, 2, 2, 3, 43, 0, 83, 13, 2, 2, 2, 2, 70, 91, 10, 2, 2, 2, 2, 73, 33, 20, 53, 23, 2, 2, 2, 33, 73, 2, 23, 53, 2, 2, 2, 33, 2, 2, 2, 53, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
                {2, 2, 2, 2, 2, 2, 2, 2, 2, 40, 2, 2, 80, 60, 2, 2, 2, 40, 0, 2, 10, 80, 2, 2, 2, 2, 40, 0, 80, 10, 2, 2, 2, 2, 30, 90, 10, 2, 2, 2, 2, 70, 30, 20, 50, 20, 2, 2, 2, 30, 70, 2, 20, 50, 2, 2, 2, 30, 2, 2, 2, 50, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
                {2, 2, 2, 2, 2, 2, 2, 2, 2, 43, 2, 2, 73, 63, 2, 2, 2, 43, 3, 2, 13, 63, 2, 2, 2, 3, 43, 0, 63, 13, 2, 2, 2, 2, 80, 91, 10, 2, 2, 2, 2, 83, 53, 20, 33, 23, 2, 2, 2, 53, 83, 2, 23, 33, 2, 2, 2, 53, 2, 2, 2, 30, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}};
        bonusStats = new int[22];
        showStats = true;
        expRecords = new int[20];
        expRequired = new int[]{0, 132, 440, 830, 1530, 2450, 3570, 5680, 7350, 9250, 11900, 14900, 17500, 20400, 23450, 26750, 33700, 38600, 43780, 50300, 58350, 64640, 72500, 80750, 89430, 101300, 112350, 122500, 133070, 144100, 162000, 174100, 186650, 204900, 220320, 236250, 256600, 275730, 295500, 315900, 339120, 365310, 392370, 418000, 446700, 483570, 534060, 581202, 648000, 714450, 810000};
        mimeTypes = new String[]{"audio/x-tone-seq", "audio/midi", "audio/x-wav"};
        currentMusic = "";
        bossLevel = 0;
        defaultDamage = 40;
        scriptIndex = 0;
        inBattle = false;
        battleStep = 0;
        battleTimer = 0;
        selectedGate = 0;
        unlockedGates = 0;
        maxGate = 3;
    }

    public Game() {
        String[] unusedBlank = {"", "", "", ""};
        dialogLines = new String[]{"\u0001火王！别再执迷不悟了！",
                "\u0002不可能！万年如一日的守在天罚之火旁边，你可知是什么感受！我再也不会回去的！来吧唐飞，今日我宁可一死！",
                "\u0001火王......这又何苦！", "\u0002我心意已决！",
                "\u0001火王，对不起了！  ",
                "\u0001站住！你乃烈焰火王，理应镇守天罚之火，我早知你偷了灵玉借天罚火偷偷修炼，本以为你会修身养性，不想你却着了魔道！  ",
                "\u0002唐飞，你可知我终日守在那天罚火边就是等这一天！你我往日无仇，劝你别阻拦我！ ",
                "\u0001职责所在，烈焰火王，我绝不会让你逃走的！接招吧...  ",
                "5键攻击，连续按5键可使用连招，4/6键控制主角移动，2键跳跃，按两次2键可使用2段跳。0键释放大招。 "};
        dialogFlags = new int[70];
        dialogPortraits = new Image[2];
        frameDelay = 40L;
        introX = -25;
        introOffset = 12;
        String[] unusedStageTexts = {"这是王国边界方片将军的领地，没有人可以轻易越过王国边境………",
                "王宫花园已被重兵把守，做为最后一个进入古堡的屏障。梅花将军负责终日守卫在王宫花园。",
                "王宫内已危机重重，这里不再是王子熟悉的家，而变成了危机四伏的陷阱……",
                "国王和大臣们商议重要事情的地方。也是现在最危险的地方，因为大魔法师知道通过了这里就能找到他。",
                "这本是国王加冕继承王位的圣地，现却成了大法师的巢穴。赶紧干死BOSS。"};
        String[] unusedHeroTexts = {"男主角乔伊王子，勇敢的王子擅长剑术。天性善良的他面对邪恶毫不畏惧。也是王国的唯一继承人。",
                "女主角丽萨公主，王子的小妹。从小喜爱箭术，理想成为世界闻名的神射手。",
                "女主角艾达公主，王子的大妹。不居住在王宫中，喜爱法术，常年研究魔法。"};
        byte[] unusedLevels = {4, 6, 8, 10, 12, 14, 16, 18, 20, 24, 24, 29, 4, 3, 8, 5, 12, 6, 18, 7, 24, 8, 30, 9, 2, 6, 4, 10,
                6, 14, 8, 18, 10, 24, 12, 29};
        int[] unusedIndices = {0, 1, 2};
        levelNumbers = new int[]{0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 0};
        String[] unusedMainItems = {"退出游戏", "新的游戏", "继续游戏", "游戏设置", "游戏帮助", "游戏关于", "退出游戏", "更多游戏", ""};
        int[] unusedMainOrder = {1, 2, 3, 4, 5, 6};
        int[] unusedMainOrderExtra = {1, 2, 7, 3, 4, 5, 6};
        storyText = null;
        introText = null;
        failLines = null;
        introDelay = 0;
        introScroll = 0;
        introStep = 0;
        introSpeed = 1;
        String[] unusedGameItems = {"继续游戏", "返回主菜单", "设置", "帮助", "退出游戏"};
        String[] unusedShortItems = {"继续游戏", "返回主菜单", "帮助", "退出游戏"};
        String[] unusedSoundItems = {"返回游戏", "返回主菜单", "音乐设置", "帮助", "退出游戏"};
        int[] unusedGameOrder = {0, 1, 2, 3, 4};
        int[] unusedShortOrder = {0, 1, 3, 4};
        int[] unusedTable = {2, 2, 2, 2, 2, 2, 2, 2, 2, 41, 2, 2, 81, 61, 2, 2, 2, 41, 1, 2, 11, 81, 2, 2, 2, 1, 41, 1, 81, 11,
                2, 2, 2, 2, 71, 91, 11, 2, 2, 2, 2, 71, 31, 21, 51, 21, 2, 2, 2, 31, 71, 2, 21, 51, 2, 2, 2, 31, 2, 2,
                2, 51, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        int[][] unusedTables = {
                {2, 2, 2, 2, 2, 2, 2, 2, 2, 43, 2, 2, 83, 63, 2, 2, 2, 43, 3, 2, 13, 83, 2, 2, 2, 3, 43, 0, 83, 13, 2, 2, 2, 2, 70, 91, 10, 2, 2, 2, 2, 73, 33, 20, 53, 23, 2, 2, 2, 33, 73, 2, 23, 53, 2, 2, 2, 33, 2, 2, 2, 53, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
                {2, 2, 2, 2, 2, 2, 2, 2, 2, 40, 2, 2, 80, 60, 2, 2, 2, 40, 0, 2, 10, 80, 2, 2, 2, 2, 40, 0, 80, 10, 2, 2, 2, 2, 30, 90, 10, 2, 2, 2, 2, 70, 30, 20, 50, 20, 2, 2, 2, 30, 70, 2, 20, 50, 2, 2, 2, 30, 2, 2, 2, 50, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
                {2, 2, 2, 2, 2, 2, 2, 2, 2, 43, 2, 2, 73, 63, 2, 2, 2, 43, 3, 2, 13, 63, 2, 2, 2, 3, 43, 0, 63, 13, 2, 2, 2, 2, 80, 91, 10, 2, 2, 2, 2, 83, 53, 20, 33, 23, 2, 2, 2, 53, 83, 2, 23, 33, 2, 2, 2, 53, 2, 2, 2, 30, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}};
        String[][] unusedSkillTexts = {{"生命手册（可增加血槽）",
                "魔法手册（可增加魔法槽）",
                "攻强（可提高一定的攻击力）",
                "投掷回力标（等级越高，投掷距离越远）",
                "弓箭术（等级越高，弓箭的数量越多）",
                "黑桃炸弹（等级越高，炸弹的数量越多）",
                "圣灵盾（可抵消敌人一次攻击伤害）",
                "护甲防护（增加防御率）",
                "格挡躲闪（有一定MISS几率）",
                "增加基本属性5点。"},
                {"生命手册（可增加血槽）",
                "魔法手册（可增加魔法槽）",
                "攻强（可提高一定的攻击力）",
                "投掷回力标（等级越高，投掷距离越远）",
                "弓箭雨（等级越高，弓箭的数量越多）",
                "黑桃炸弹（等级越高，炸弹的数量越多）",
                "圣灵盾（可抵消敌人一次攻击伤害）",
                "护甲防护（增加防御率）",
                "格挡躲闪（有一定MISS几率）",
                "增加基本属性5点。"},
                {"生命手册（可增加血槽）",
                "魔法手册（可增加魔法槽）",
                "魔攻强化（可提高一定的攻击力）",
                "弓箭术（等级越高，弓箭数量越多）",
                "冰刺（等级越高，冰刺的数量越多）",
                "黑桃炸弹（等级越高，炸弹的数量越多）",
                "圣灵盾（可抵消敌人一次攻击伤害）",
                "复活术（免费复活一次）",
                "法术躲避（提高MISS几率）",
                "增加基本属性5点。"}};
        endStory = new String[]{"扑克王国的大魔法师小丑一直对自己地位十分不爽,自己拥有强大的魔法,凭什么不能做国王？难道只配给国王K王后Q表演节目么？",
                "在这样日渐强大意念下。邪恶的魔法笼罩了扑克王国的天空...王国君主和臣民的安逸生活消失了。扑克臣民被魔法师的黑暗魔法所控制，丧失了意识拥护小丑做了国王.",
                "而他们曾经善良的国王和王后被大魔法师小丑关到了阴暗的地牢……于是我们的J王子，我们可爱的主人公开始了他拯救父母，恢复地位的荣誉之战。目标：解脱丧失意识的扑克臣民们，打败内心和外表一样丑陋却实力强大的敌人大魔法师！"};
        logoFade = true;
        logoShowing = true;
        logoStarted = true;
        bgImage = null;
        logoX = new int[]{48, 120, 190};
        stepX = new int[]{16, 14, 5, 1, -3, -2, 2};
        int[] unusedStepDy = {16, 12, 2, -8, -12};
        levelSpecial = new int[]{18, 15, -2, 0};
        logoY = 72;
        // each row: three (frame, offset) pairs for the logo letters, then the row's duration
        int[][] script = new int[34][];
        script[0] = new int[]{2, stepX[6], 0, stepX[6], 1, stepX[6], 500};
        script[1] = new int[]{2, stepX[2], 0, stepX[2], 1, stepX[2], defaultDamage};
        script[2] = new int[]{2, stepX[1], 0, stepX[1], 1, stepX[1], defaultDamage};
        script[3] = new int[]{2, stepX[0], 0, stepX[0], 1, stepX[0], defaultDamage, 2};
        script[4] = new int[]{-1, levelSpecial[0], -1, levelSpecial[0], -1, levelSpecial[0], defaultDamage};
        script[5] = new int[]{-1, levelSpecial[0], 5, levelSpecial[0], -1, levelSpecial[0], defaultDamage};
        script[6] = new int[]{-1, levelSpecial[0], 5, levelSpecial[1], -1, levelSpecial[0], defaultDamage};
        script[7] = new int[]{-1, levelSpecial[0], 5, levelSpecial[2], -1, levelSpecial[0], defaultDamage};
        script[8] = new int[]{-1, levelSpecial[0], 5, levelSpecial[3], -1, levelSpecial[0], defaultDamage};
        script[9] = new int[]{-1, levelSpecial[0], 5, levelSpecial[0], -1, levelSpecial[0], defaultDamage};
        script[10] = new int[]{-1, levelSpecial[0], 5, levelSpecial[1], 5, levelSpecial[0], defaultDamage, 1};
        script[11] = new int[]{-1, levelSpecial[0], 5, levelSpecial[2], 5, levelSpecial[1], defaultDamage};
        script[12] = new int[]{5, levelSpecial[0], 5, levelSpecial[3], 5, levelSpecial[2], defaultDamage};
        script[13] = new int[]{5, levelSpecial[1], 5, levelSpecial[0], 5, levelSpecial[3], defaultDamage};
        script[14] = new int[]{5, levelSpecial[2], 5, levelSpecial[1], 5, levelSpecial[0], defaultDamage};
        script[15] = new int[]{5, levelSpecial[3], 5, levelSpecial[2], 5, levelSpecial[1], defaultDamage};
        script[16] = new int[]{5, levelSpecial[0], 5, levelSpecial[3], 5, levelSpecial[2], defaultDamage};
        script[17] = new int[]{5, levelSpecial[1], 5, levelSpecial[0], 5, levelSpecial[3], defaultDamage};
        script[18] = new int[]{5, levelSpecial[2], 2, stepX[0], 5, levelSpecial[0], defaultDamage};
        script[19] = new int[]{5, levelSpecial[3], 2, stepX[1], 5, levelSpecial[1], defaultDamage};
        script[20] = new int[]{5, levelSpecial[0], 2, stepX[2], 5, levelSpecial[2], defaultDamage};
        script[21] = new int[]{5, levelSpecial[1], 2, stepX[3], 5, levelSpecial[3], defaultDamage};
        script[22] = new int[]{5, levelSpecial[2], 2, stepX[4], 5, levelSpecial[0], defaultDamage};
        script[23] = new int[]{5, levelSpecial[3], 2, stepX[5], 5, levelSpecial[1], defaultDamage};
        script[24] = new int[]{3, stepX[0], 2, stepX[6], 5, levelSpecial[2], defaultDamage};
        script[25] = new int[]{3, stepX[1], 2, stepX[6], 5, levelSpecial[3], defaultDamage};
        script[26] = new int[]{3, stepX[2], 2, stepX[6], 5, levelSpecial[0], defaultDamage};
        script[27] = new int[]{3, stepX[3], 2, stepX[6], 5, levelSpecial[1], defaultDamage};
        script[28] = new int[]{3, stepX[4], 2, stepX[6], 5, levelSpecial[2], defaultDamage};
        script[29] = new int[]{3, stepX[5], 2, stepX[6], 5, levelSpecial[3], defaultDamage};
        script[30] = new int[]{4, stepX[0], 2, stepX[6], 3, stepX[6], defaultDamage};
        script[31] = new int[]{4, stepX[1], 2, stepX[6], 3, stepX[6], defaultDamage};
        script[32] = new int[]{4, stepX[2], 2, stepX[6], 3, stepX[6], defaultDamage};
        script[33] = new int[]{4, stepX[6], 2, stepX[6], 3, stepX[6], 1000};
        level1Script = script;
        logoFrame51 = null;
        logoFrame52 = null;
        statY = 85;
        statX = 10;
        int[] unusedKeyOrder = {6, 4, 2, 5, 22, 22, 0, 0, 0};
        String[] unusedKeyLabels = {" 6", " 4", " 2", " 5", "2+2", "2+2", " 0", " 0", "完"};
        chBack = null;
        chOption = null;
        chMenu = null;
        gateImages = new Image[3];
        uiBg = null;
        inMenuBg = null;
        returnState = 0;
        storyImages = new Image[10];
        storyPaths = new String[]{"/a_back.png", "/a_boat.png", "/a_front.png", "/a_fish.png", "/a_shine.png", "/a_wave.png",
                "/a_renB1.png", "/a_ren1.png", "/a_renB2.png", "/a_ren2.png"};
        int[] unusedWave = {1, 1, 2, 2, 3, 3, 3, 2, 2, 1, 1, 0, 0, -1, -1, -2, -2, -3, -3, -3, -2, -2, -1, -1, 0, 0};
        int[] unusedPosX = {200, 170, 170, 120, 100};
        int[] unusedPosY = {20, 52, 52, 100, 120};
        int[] unusedSpeeds = {5, 7, 7, 12, 18};
        int[] unusedFalloff = {66, 56, 48, 40, 32, 24, 18, 12, 8, 8, 6, 3, 3, 2, 1};
        int[] unusedPathX = {212, 209, 204, 198, 190, 182, 174, 166, 158, 150, 142, 134};
        int[] unusedPathY = {242, 242, 242, 242, 240, 233, 228, 225, 225, 227, 232, 241};
        setFullScreenMode(true);
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        MenuScreens.init();
        gameState = 55;
        gameInstance = this;
        new Thread(this).start();
    }

    private static void releaseImages() {
        people1 = null;
        people2 = null;
        people3 = null;
        drug = null;
        tilesets[0] = null;
        tilesets[1] = null;
        tilesets[2] = null;
        npcBoss = null;
        npcBoss1 = null;
        npc1 = null;
        npc2 = null;
        npc3 = null;
        SceneManager.releaseAll();
        System.gc();
    }

    private static void loadImages() {
        try {
            if (hpSmall == null) {
                hpSmall = Image.createImage("/hp_small.png");
            }
            if (people1 == null) {
                people1 = Image.createImage("/people1.png");
            }
            if (people2 == null) {
                people2 = Image.createImage("/people2.png");
            }
            if (people3 == null) {
                people3 = Image.createImage("/people3.png");
            }
            if (drug == null) {
                drug = Image.createImage("/drug.png");
            }
            if (ceo == null) {
                ceo = Image.createImage("/ceo.png");
            }
            if (hpBig == null) {
                hpBig = Image.createImage("/hp_big.png");
            }
            if (levelImage == null) {
                levelImage = Image.createImage("/level.png");
            }
            if (dialogFrame == null) {
                dialogFrame = Image.createImage("/kuang.png");
            }
            if (arrowImage == null) {
                arrowImage = Image.createImage("/arrow.png");
            }
            for (int i = 0; i < 3; i++) {
                if (heroFrames[i] == null) {
                    heroFrames[i] = Image.createImage("/hit_texiao" + (i + 1) + ".png");
                }
            }
            for (int i = 0; i < 4; i++) {
                if (buttonImages[i] == null) {
                    buttonImages[i] = Image.createImage("/butt" + i + ".png");
                }
            }
            if (heroStateImage == null) {
                heroStateImage = Image.createImage("/herostate.png");
            }
            System.out.println("加图成功");
            if (levelId < 20) {
                if (npc1 == null) {
                    npc1 = Image.createImage("/npc1.png");
                }
                if (npc2 == null) {
                    npc2 = Image.createImage("/npc2.png");
                }
                if (npc3 == null) {
                    npc3 = Image.createImage("/npc3.png");
                }
                return;
            }
            if (npcBoss == null) {
                npcBoss = Image.createImage("/npc_boss.png");
            }
        } catch (Exception e) {
        }
    }

    public final void showDisplay() {
        Display.getDisplay(cMIDlet.instance).setCurrent(this);
    }

    public static void hideDisplay() {
        Display.getDisplay(cMIDlet.instance).setCurrent(null);
    }

    public final void paint(Graphics graphics) {
        pressedKeys = ~lastKeys & keyState;
        lastKeys = keyState;
        g = graphics;
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        clipTo(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        try {
            switch (gameState) {
                case -7:
                    drawQuitDialog(g);
                    break;
                case -6:
                    drawExitPrompt(g);
                    break;
                case -5:
                    drawConfirmDialog(g);
                    break;
                case 2:
                    if (inBattle) {
                        if (battleStep == 11) {
                            inBattle = false;
                            battleStep = 0;
                            playerStats[1] = playerStats[2];
                            playerStats[3] = playerStats[4];
                            if (levelId == 11) {
                                selectedGate = 3;
                            } else {
                                selectedGate = levelId / 4;
                                levelId = selectedGate << 2;
                            }
                            loadStage();
                            break;
                        }
                        loadGameStep();
                        break;
                    }
                    loadStage();
                    break;
                case 3:
                    if (stateTimer <= 0) {
                        fillScreen(0);
                        stateTimer = 1;
                    }
                    if (loadStep != 0 && loadStep != 1) {
                        if (loadStep == 2) {
                            scene = new SceneManager();
                        } else {
                            if (loadStep < 3 || loadStep > 4) {
                                gameState = 5;
                                if (soundOn) {
                                    playSound("soundopen", true, 1);
                                }
                                stateTimer = 1;
                                break;
                            }
                            if (loadStep == 3) {
                                loadAnimations();
                            } else {
                                bufferWidth = screenWidth + (tileWidth << 1) & ~(tileWidth - 1);
                                bufferHeight = screenHeight - 16 + (tileHeight << 1) & ~(tileHeight - 1);
                                mapBuffer = Image.createImage(bufferWidth, bufferHeight);
                                g2 = mapBuffer.getGraphics();
                                bufferDirect = DirectUtils.getDirectGraphics(g2);
                            }
                        }
                    }
                    fillScreen(0);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(16777215);
                    g.drawString("正在加载中...", screenWidth - font.charWidth('哈') * 6 >> 1,
                            screenHeight - fontHeight >> 1, 0);
                    loadStep++;
                    break;
                case 4:
                    clipTo(0, 0, screenWidth, screenHeight);
                    fillScreen(0);
                    g.setColor(16711680);
                    g.drawString("请选择关卡：" + levelId, 0, screenHeight / 2, 0);
                    break;
                case 5:
                    drawMainMenu();
                    break;
                case 7:
                    if (inBattle) {
                        if (inDialog) {
                            drawMap(SceneManager.cameraX, SceneManager.cameraY);
                            SceneManager.renderAll();
                            drawDialog();
                            break;
                        }
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        if (battleStep == 0) {
                            g.setColor(-1);
                            g.drawString("三百年前...", screenWidth >> 1, screenHeight >> 1, 17);
                            if (++battleTimer > 30 && Fade.update(g, true, 2)) {
                                battleStep++;
                                battleTimer = 0;
                            }
                            break;
                        }
                        if (battleStep == 2) {
                            startDialog(5);
                            battleStep++;
                        } else if (battleStep == 4) {
                            startDialog(6);
                            battleStep++;
                        } else if (battleStep == 6) {
                            startDialog(7);
                            battleStep++;
                        } else if (battleStep == 8) {
                            startDialog(8);
                            battleStep++;
                        } else if (battleStep == 9) {
                            g.setColor(-1);
                            if (++battleTimer < 100) {
                                g.drawString("烈焰火王从此被关押在天牢", screenWidth >> 1, screenHeight >> 1, 17);
                                if (battleTimer > 80 && Fade.update(g, true, 2)) {
                                    battleTimer = 100;
                                }
                            } else if (battleTimer < 200) {
                                g.setColor(-1);
                                g.drawString("三百年后....", screenWidth >> 1, screenHeight >> 1, 17);
                                if (battleTimer > 180 && Fade.update(g, true, 2)) {
                                    battleTimer = 200;
                                }
                            } else if (battleTimer < 300) {
                                TextPager.drawText(g, "天兵：不好啦！烈焰火王逃跑啦！\n天将:快去找唐飞将军！", -1, 10, 50, screenWidth - 20, 180);
                                if (battleTimer > 270 && Fade.update(g, true, 2)) {
                                    battleStep++;
                                    battleTimer = 0;
                                    TextPager.resetScroll();
                                    SceneManager.slots[0].setKind(0, 0, true);
                                    SceneManager.slots[2].flags[3] = false;
                                }
                            }
                        } else if (battleStep == 10) {
                            SceneManager.renderAll();
                            TextPager.drawText(g, "火王！三百年前我阻止了你，三百年后便更不能让你执迷不悟！我一定会再一次把你带回来！", -1, 10, 50, screenWidth - 20, 180);
                            if (++battleTimer > 150 && Fade.update(g, true, 2)) {
                                battleStep++;
                                battleTimer = 0;
                                TextPager.resetScroll();
                                gameState = 2;
                            }
                        }
                        if (battleStep > 8) {
                            SceneManager.slots[0].xPos = 93440;
                            SceneManager.slots[0].yPos = 81920;
                            if (battleStep > 9) {
                                SceneManager.slots[0].yPos = 92160;
                            }
                        }
                        if (battleStep != 9 && battleStep != 10 && battleStep != 11) {
                            drawMap(SceneManager.cameraX, SceneManager.cameraY);
                            SceneManager.renderAll();
                            scene.tick();
                        }
                        break;
                    }
                    if (inDialog) {
                        drawMap(SceneManager.cameraX, SceneManager.cameraY);
                        SceneManager.renderAll();
                        drawDialog();
                        break;
                    }
                    if (isKeyDown(32768)) {
                        gameState = 14;
                        loadImagesFor(1);
                        menuMode = 0;
                    }
                    if (isKeyDown(65536)) {
                        loadImagesFor(1);
                        gameState = 14;
                        menuMode = 1;
                    }
                    scene.tick();
                    drawMap(SceneManager.cameraX, SceneManager.cameraY);
                    if (!showStats) {
                        fillScreen(statDelay);
                    }
                    SceneManager.renderAll();
                    drawHud();
                    g.setClip(0, 0, screenWidth, screenHeight);
                    if (mapLocked) {
                        transitionWipe(screenWidth / 16, 3);
                    }
                    break;
                case 9:
                    drawGameOver();
                    break;
                case 11:
                    drawHelp();
                    break;
                case 12:
                    storyText = wrapText("传说在几千年前,黑暗王朝的使节满载着黄金路过这片海域时,不幸遇到了强烈的暴风雨,沉入海底,有人说,他们遇到并没有遇到暴风雨,而是亡灵的召唤...几千年来,无数人为了找寻那份宝藏而葬身这片海域,但灵魂却久久不能安息...人们把那个充满恐惧与邪恶的地方称为黑暗之海...", screenWidth >> 1);
                    drawMenuList(storyText);
                    break;
                case 13:
                    introText = wrapText("天罚之火周围炎魔众多，只有体内炎魂涌动的人才能看守天罚之火，唐飞战胜烈焰火王后，知道火王不愿忍耐整日守在炎魔旁的痛苦。便偷偷将火王埋在灵阴山下，但唐飞却不知这灵阴山妖气深重，将火王葬于此地，终有一天会酿成更大的灾难...", screenWidth >> 1);
                    drawMenuList(introText);
                    break;
                case 14: {
                    int mode = menuMode;
                    if (isKeyDown(65536)) {
                        gameState = 7;
                        battleTimer = 0;
                        keyState = 0;
                        releaseImagesFor(1);
                        if (!soundOn) {
                            releaseMusic();
                            break;
                        }
                        playSound("soundin", true, 1);
                        break;
                    }
                    drawMap(SceneManager.cameraX, SceneManager.cameraY);
                    SceneManager.renderAll();
                    drawHud();
                    g.drawImage(uiBg, screenWidth >> 1, screenHeight >> 1, 3);
                    drawBottomBar(null, buttonImages[2]);
                    if (mode == 1) {
                        g.setColor(1652788);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        drawText("等级:" + playerStats[0], screenWidth / 2 - (font.stringWidth("状态") << 1) + statX, statY, 16777215, 16777215);
                        drawText("生命:" + playerStats[1] + "/" + playerStats[2], screenWidth / 2 - (font.stringWidth("状态") << 1) + statX, fontHeight + 2 + statY, 16777215, 16777215);
                        drawText("魔法:" + playerStats[3] + "/" + playerStats[4], screenWidth / 2 - (font.stringWidth("状态") << 1) + statX, (fontHeight + 2 << 1) + statY, 16777215, 16777215);
                        drawText("攻击:" + playerStats[5], screenWidth / 2 - (font.stringWidth("状态") << 1) + statX, statY + (fontHeight + 2) * 3, 16777215, 16777215);
                        drawText("防御:" + playerStats[6], screenWidth / 2 - (font.stringWidth("状态") << 1) + statX, statY + (fontHeight + 2 << 2), 16777215, 16777215);
                        drawText("经验:" + playerStats[7] + "/" + playerStats[8], screenWidth / 2 - (font.stringWidth("状态") << 1) + statX, statY + (fontHeight + 2) * 5, 16777215, 16777215);
                        drawBottomBar(null, buttonImages[2]);
                        break;
                    }
                    drawBottomBar(buttonImages[1], buttonImages[2]);
                    g.setColor(3057303);
                    g.fillRect(84, 112 + subMenuCursor * 18, 72, 16);
                    g.drawImage(inMenuBg, screenWidth >> 1, (screenHeight >> 1) + 4, 3);
                    if (subMenuCursor == 3 && (isKeyDown(8256) || isKeyDown(4112))) {
                        soundOn = !soundOn;
                        if (!soundOn) {
                            releaseMusic();
                        } else {
                            playSound("soundin", true, 1);
                        }
                    }
                    if (isKeyDown(1028)) {
                        battleTimer = 0;
                        subMenuCursor--;
                        if (subMenuCursor < 0) {
                            subMenuCursor = 5;
                        }
                    } else if (isKeyDown(2304)) {
                        battleTimer = 0;
                        subMenuCursor++;
                        if (subMenuCursor > 5) {
                            subMenuCursor = 0;
                        }
                    }
                    if (isKeyDown(49184)) {
                        switch (subMenuCursor) {
                            case 0:
                                gameState = 7;
                                keyState = 0;
                                if (!soundOn) {
                                    releaseMusic();
                                    break;
                                }
                                playSound("soundin", true, 1);
                                break;
                            case 1:
                                if (saveGame()) {
                                    battleTimer = 30;
                                }
                                break;
                            case 2:
                                returnState = gameState;
                                gameState = 75;
                                releaseImagesFor(1);
                                loadImagesFor(0);
                                break;
                            case 3:
                                if (skillEnabled) {
                                    savedState = gameState;
                                    openSubMenu(3);
                                    TextPager.reset(false);
                                    break;
                                }
                                savedState = gameState;
                                openSubMenu(4);
                                TextPager.reset(false);
                                break;
                            case 4:
                                savedState = gameState;
                                openSubMenu(4);
                                TextPager.reset(false);
                                break;
                            case 5:
                                savedState = gameState;
                                gameState = 500;
                                TextPager.reset(false);
                                break;
                            case 7:
                                gameState = -7;
                                releaseMusic();
                                fromGameMenu = true;
                                System.gc();
                                break;
                            case 9:
                                gameState = 0;
                                releaseImages();
                                TextPager.reset(false);
                                break;
                            default:
                                break;
                        }
                    }
                    if (battleTimer >= 30) {
                        int boxWidth = screenWidth - 10;
                        g.setClip(5, 50, boxWidth, 30);
                        g.setColor(0);
                        g.fillRect(5, 50, boxWidth, 30);
                        g.setColor(-1);
                        g.drawRect(5, 50, boxWidth, 30);
                        g.setColor(-1);
                        g.drawString("保存成功", boxWidth >> 1, 30 + Font.getDefaultFont().getHeight(), 17);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        if (++battleTimer > 60) {
                            battleTimer = 0;
                        }
                    }
                    break;
                }
                case 55:
                    MenuScreens.drawLogo(g);
                    break;
                case 56:
                    MenuScreens.drawQuestion(g);
                    if (isKeyDown(49184)) {
                        menu.select(-6);
                        break;
                    }
                    if (isKeyDown(65536)) {
                        menu.select(-7);
                    }
                    break;
                case 57:
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    MenuScreens.drawPage(g);
                    break;
                case 75:
                    g.drawImage(chBack, 0, 0, 0);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    switch (unlockedGates) {
                        case 1:
                            g.drawImage(gateImages[0], 132, 38, 0);
                            break;
                        case 2:
                            g.drawImage(gateImages[0], 132, 38, 0);
                            g.drawImage(gateImages[1], 94, 130, 0);
                            break;
                        case 3:
                            g.drawImage(gateImages[0], 132, 38, 0);
                            g.drawImage(gateImages[1], 94, 130, 0);
                            g.drawImage(gateImages[2], 169, 130, 0);
                            break;
                        default:
                            break;
                    }
                    if (introOffset > 0) {
                        introOffset -= 2;
                    } else {
                        introOffset = 0;
                    }
                    g.drawImage(chOption, introX + introOffset, 212 + selectedGate * 19, 0);
                    g.drawImage(chMenu, 10, 214, 0);
                    drawBottomBar(buttonImages[1], buttonImages[2]);
                    if (isKeyDown(2304)) {
                        introX = -25;
                        introOffset = 12;
                        if (selectedGate < maxGate) {
                            selectedGate++;
                        }
                    } else if (isKeyDown(1028)) {
                        introX = -25;
                        introOffset = 12;
                        if (selectedGate > 0) {
                            selectedGate--;
                        }
                    }
                    if (isKeyDown(65536)) {
                        introX = -25;
                        introOffset = 12;
                        releaseImagesFor(0);
                        if (returnState == 14) {
                            gameState = 14;
                            returnState = 0;
                            loadImagesFor(1);
                            break;
                        }
                        returnToMainMenu();
                        break;
                    }
                    if (!isKeyDown(32768) && !isKeyDown(16416)) {
                        break;
                    }
                    if (selectedGate > unlockedGates) {
                        return;
                    }
                    introX = -25;
                    introOffset = 12;
                    gameState = 2;
                    pendingSelect = false;
                    playerStats[1] = playerStats[2];
                    playerStats[3] = playerStats[4];
                    releaseImagesFor(0);
                    if (selectedGate == maxGate) {
                        levelId = 11;
                    } else {
                        levelId = selectedGate << 2;
                    }
                    drawPos[1] = levelStartX[levelId];
                    drawPos[2] = levelStartY[levelId];
                    break;
                case 101:
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(16777215);
                    g.drawString("暂停", screenWidth / 2 - 10, screenHeight / 2 - 10, 0);
                    g.drawString("返回", screenWidth - 48, screenHeight - 28, 0);
                    if (isKeyDown(65536)) {
                        gameState = prevState;
                        if (soundOn) {
                            if (savedState != 7 && prevState != 7 && prevState != 14) {
                                playSound("soundopen", true, 1);
                            } else {
                                playSound("soundin", true, 1);
                            }
                        }
                        if (savedState != 14 && savedState != 5) {
                            break;
                        }
                        gameState = savedState;
                        savedState = 0;
                    }
                    break;
                case 103:
                    switch (endPhase) {
                        case 0:
                            drawImageClip(null, 0, 34 - endScroll, screenWidth, screenHeight, 0, 0);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            g.setColor(0);
                            g.fillRect(0, 0, screenWidth, 34);
                            g.fillRect(0, 178, screenWidth, screenHeight - 144 + 34);
                            if (endScroll == 0 && Fade.update(g, false, 0)) {
                                endScroll = 1;
                            }
                            if (endScroll >= ((Image) null).getHeight() - 5 - 144) {
                                if (TextPager.isScrollAtTop() && Fade.update(g, true, 2)) {
                                    endPhase++;
                                    TextPager.resetScroll();
                                }
                                break;
                            }
                            if (endScroll != 0) {
                                endScroll++;
                            }
                            break;
                        case 1:
                            drawImageClip(null, 0, 34 - endScroll, screenWidth, screenHeight, 0, 0);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            g.setColor(0);
                            g.fillRect(0, 0, screenWidth, 34);
                            g.fillRect(0, 178, screenWidth, screenHeight - 144 + 34);
                            if (endScroll == 143 && Fade.update(g, false, 0)) {
                                endScroll = 142;
                            }
                            if (endScroll == 0) {
                                if (TextPager.isScrollAtTop() && Fade.update(g, true, 2)) {
                                    endScroll = 0;
                                    endPhase++;
                                    TextPager.resetScroll();
                                }
                                break;
                            }
                            if (endScroll != 143) {
                                endScroll--;
                            }
                            break;
                        case 2:
                            drawImageClip(null, 0, 34 - endScroll, screenWidth, screenHeight, 0, 0);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            g.setColor(0);
                            g.fillRect(0, 0, screenWidth, 34);
                            g.fillRect(0, 178, screenWidth, screenHeight - 144 + 34);
                            if (endScroll == 0 && Fade.update(g, false, 0)) {
                                endScroll = 1;
                            }
                            if (endScroll >= ((Image) null).getHeight() - 5 - 190) {
                                if (TextPager.isScrollAtTop() && Fade.update(g, true, 2)) {
                                    endScroll = 0;
                                    gameState = 2;
                                    levelId = 17;
                                    drawPos[0] = 0;
                                    drawPos[1] = 144;
                                    drawPos[2] = 527;
                                    TextPager.resetScroll();
                                }
                                break;
                            }
                            if (endScroll != 0) {
                                endScroll++;
                            }
                            break;
                        default:
                            break;
                    }
                    g.setClip(0, 0, screenWidth, screenHeight);
                    TextPager.drawScrolling(g, endStory[endPhase], 20, screenHeight - 130, screenWidth - 40, 120, 16777215, 1, 1);
                    break;
                case 104:
                    drawNewGameConfirm();
                    break;
                case 216:
                    fillScreen(0);
                    drawText("是否开启音乐？", -1, screenHeight - fontHeight - 12, 16770143, 0);
                    drawSoftKeys("是", "否");
                    if ((pressedKeys & 0x8000) != 0) {
                        gameState = 3;
                        soundOn = true;
                        playSound("soundopen", true, 1);
                        break;
                    }
                    if ((pressedKeys & 0x10000) != 0) {
                        gameState = 3;
                        soundOn = false;
                    }
                    break;
                case 500:
                    fillScreen(0);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(16777215);
                    g.drawString("是否返回主菜单？", screenWidth >> 1, 62, 17);
                    drawSoftKeys("是", "否");
                    if (isKeyDown(65536)) {
                        gameState = savedState;
                        savedState = 0;
                        break;
                    }
                    if (isKeyDown(32768)) {
                        savedState = 0;
                        returnToMainMenu();
                        saveGame();
                    }
                    break;
                case 995:
                    System.out.println("111111111");
                    fillScreen(0);
                    initLogo();
                    gameState = 996;
                    break;
                case 996: {
                    Graphics gfx = g;
                    if (smallScreen) {
                        logoTimer++;
                        gfx.setClip(0, 0, screenW, screenH);
                        System.out.println("sound_index= " + logoTimer);
                        if (logoTimer > 70) {
                            logoImage = null;
                            logoFrames[4] = null;
                            logoFrames[2] = null;
                            gameState = 3;
                            scriptIndex = 0;
                            break;
                        }
                        if (logoTimer > 40) {
                            gfx.setColor(16777215);
                            gfx.fillRect(0, 0, screenW, screenH);
                            gfx.drawImage(logoFrames[4], screenW / 2, screenH / 2 - 10, 3);
                            break;
                        }
                        if (logoTimer > 20) {
                            gfx.setColor(16777215);
                            gfx.fillRect(0, 0, screenW, screenH);
                            gfx.drawImage(logoFrames[2], screenW / 2, screenH / 2 - 10, 3);
                            break;
                        }
                        if (logoTimer > 0) {
                            gfx.setColor(0);
                            gfx.fillRect(0, 0, screenW, screenH);
                            gfx.drawImage(logoImage, screenW / 2, screenH / 2 - 20, 3);
                        }
                        break;
                    }
                    gfx.setClip(0, 0, screenW, screenH);
                    if (logoShowing) {
                        gfx.setColor(0);
                        gfx.fillRect(0, 0, screenW, screenH);
                        gfx.drawImage(logoImage, screenW / 2, screenH / 2 - 20, 3);
                        if (logoShowing) {
                            logoTimer++;
                            if (logoTimer > 20) {
                                logoShowing = false;
                                logoTimer = 0;
                            }
                        }
                        break;
                    }
                    if (logoStarted) {
                        gfx.setColor(0);
                        gfx.fillRect(0, 0, screenW, screenH);
                        gfx.drawImage(logoImage, screenW / 2, screenH / 2 - 20, 3);
                        logoTimer++;
                        gfx.setColor(16711680);
                        gfx.drawImage(soundAskImage, 0, screenH, 36);
                        if (isKeyDown(32768)) {
                            soundOn = true;
                            logoMusic = true;
                            logoFade = true;
                            logoStarted = false;
                            playSound("/logo/sound1", false, 1);
                            System.out.println("播放声音");
                            break;
                        }
                        if (isKeyDown(65536)) {
                            soundOn = false;
                            logoMusic = false;
                            logoFade = true;
                            logoStarted = false;
                        }
                        break;
                    }
                    if (logoFade) {
                        if (++scriptIndex >= level1Script.length - 1) {
                            logoFade = false;
                            logoTimer = 0;
                        }
                        drawLogoLetters(gfx);
                        break;
                    }
                    gfx.setColor(0);
                    gfx.fillRect(0, 0, gfx.getClipWidth(), gfx.getClipHeight());
                    drawLogoLetters(gfx);
                    logoTimer++;
                    System.out.println("sound_index= " + logoTimer);
                    if (logoTimer > 70) {
                        gameState = 3;
                        logoImage = null;
                        soundAskImage = null;
                        bgImage = null;
                        logoFrames = null;
                        logoFrame51 = null;
                        logoFrame52 = null;
                        scriptIndex = 0;
                    }
                    if (logoTimer > 20 && (!logoMusic || player.getState() == Player.PREFETCHED)) {
                        gameState = 3;
                        logoImage = null;
                        soundAskImage = null;
                        bgImage = null;
                        logoFrames = null;
                        logoFrame51 = null;
                        logoFrame52 = null;
                        scriptIndex = 0;
                    }
                    break;
                }
                default:
                    break;
            }
            if (releasedKeys != 0) {
                keyState = 0;
            }
            releasedKeys = 0;
            g = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the block wipe between screens: direction 1 closes, 2 opens,
     * 3 closes and then leaves the current level.
     */
    private void transitionWipe(int columns, int direction) {
        while (true) {
            g.setColor(0);
            clipTo(0, 0, screenWidth, screenHeight);
            if (direction == 1) {
                transitionFrame++;
                if (transitionFrame > 16) {
                    loadPhase = 1;
                    return;
                }
                break;
            }
            if (direction != 3) {
                transitionFrame--;
                if (transitionFrame < 0) {
                    loadPhase = 8;
                    return;
                }
                break;
            }
            transitionFrame++;
            if (transitionFrame <= 16) {
                break;
            }
            if (inBattle) {
                inBattle = false;
                playerStats[1] = playerStats[2];
                playerStats[3] = playerStats[4];
                gameState = 75;
                loadImagesFor(0);
                pendingSelect = false;
                mapLocked = false;
                drawPos[0] = 0;
                drawPos[1] = levelStartX[levelId];
                drawPos[2] = levelStartY[levelId];
                for (int i = 0; i < columns; i++) {
                    for (int j = 0; j < screenHeight / 16 + 1; j++) {
                        g.fillRect((i << 4) + (16 - transitionFrame) / 2, (j << 4) + (16 - transitionFrame) / 2, transitionFrame, transitionFrame);
                    }
                }
                return;
            }
            if (bossPending) {
                bossPending = false;
                gameState = 13;
                mapLocked = false;
                direction = 2;
                columns = screenWidth / 16;
                continue;
            }
            levelId = nextLevel % 100;
            if (unlockedGates < maxGate && (levelId / 4 > unlockedGates || levelId == 11)) {
                unlockedGates++;
            }
            gameState = 2;
            mapLocked = false;
            break;
        }
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < screenHeight / 16 + 1; j++) {
                g.fillRect((i << 4) + (16 - transitionFrame) / 2, (j << 4) + (16 - transitionFrame) / 2, transitionFrame, transitionFrame);
            }
        }
    }

    private static void loadScript(String path) {
        try {
            DataInputStream stream = new DataInputStream(Game.class.getResourceAsStream(path));
            short length = stream.readShort();
            scriptData = new byte[length];
            System.out.println("len1==" + length);
            for (short i = 0; i < length; i++) {
                scriptData[i] = stream.readByte();
            }
            stream.close();
        } catch (Exception e) {
        }
    }

    private void drawDialog() {
        if (!inDialog) {
            return;
        }
        int offsetY = 0;
        if (dialogIndex < 69 && dialogFlags[dialogIndex] == 1) {
            offsetY = -(screenHeight - 50 >> 1);
        }
        String speaker = "";
        int portrait = -1;
        switch (dialogIndex) {
            case 0:
            case 2:
            case 4:
            case 5:
            case 7:
                speaker = "唐飞：";
                portrait = 0;
                break;
            case 1:
            case 3:
            case 6:
                speaker = "烈焰火王：";
                portrait = 1;
                break;
            default:
                break;
        }
        if (portrait != -1 && dialogPortraits[portrait] == null) {
            try {
                dialogPortraits[portrait] = Image.createImage("/tou" + portrait + ".png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (portrait == 0) {
            g.drawImage(dialogPortraits[portrait], 0, screenHeight - dialogFrame.getHeight() + 10, 36);
        } else if (portrait == 1) {
            g.drawImage(dialogPortraits[portrait], screenWidth, screenHeight - dialogFrame.getHeight() + 10, 40);
        }
        g.drawImage(dialogFrame, screenWidth >> 1, screenHeight, 33);
        int speakerLength = speaker.length();
        System.out.println("len ==" + speakerLength);
        g.setColor(-1);
        g.drawString(speaker, 14, (42 - (fontHeight << 1) >> 1) + screenHeight - 52 + offsetY, 0);
        TextPager.drawText(g, dialogLines[dialogIndex], -1, 14 + speakerLength * font.charWidth('哈'),
                (42 - (fontHeight << 1) >> 1) + screenHeight - 52 + offsetY,
                (10 - speakerLength) * font.charWidth('哈'), fontHeight << 1);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(16777215);
        if (isKeyDown(49184)) {
            if (TextPager.isPageDone()) {
                if (!TextPager.nextPage()) {
                    inDialog = false;
                    TextPager.reset(false);
                    if (TextPager.isWordOpen()) {
                        startDialog(++dialogIndex);
                    }
                }
            } else {
                TextPager.countLines();
            }
        }
    }

    public static void startDialog(int index) {
        if (!inDialog) {
            dialogIndex = index;
            inDialog = true;
            TextPager.reset(false);
        }
    }

    private void loadStage() {
        frameDelay = 40L;
        cameraMoved = true;
        if (loadPhase == 0) {
            expCount = 0;
            for (int i = 0; i < expRecords.length; i++) {
                expRecords[i] = 0;
            }
            dialogIndex = 0;
            gameOver = false;
            menuScroll = 0;
            loadScript("/script" + levelId + ".bin");
            SceneManager.objectCount = 0;
            SceneManager.load(scriptData, scriptData.length);
            SceneManager.reset(false);
            if (stateTimer == 0) {
                mapDirty = true;
                stateTimer = 1;
            }
            transitionWipe(screenWidth / 16, 1);
            drawPos[1] = levelStartX[levelId];
            drawPos[2] = levelStartY[levelId];
            return;
        }
        if (loadPhase == 1) {
            scrollX = 0;
            cameraTarget = 0;
            mapStatus = 0;
            mapDirty = true;
            SceneManager.cameraX = 0;
            SceneManager.cameraY = 0;
            System.out.println("加图没" + levelId);
            releaseImages();
            loadImages();
            loadMapHeader("/p" + levelId + ".bin");
            loadPhase = 2;
            drawPos[1] = levelStartX[levelId];
            drawPos[2] = levelStartY[levelId];
            return;
        }
        if (loadPhase == 2) {
            try {
                if (tilesets[0] == null) {
                    tilesets[0] = Image.createImage("/level" + (levelNumbers[levelId] + 1) + "_tile.png");
                }
                if (tilesets[1] == null) {
                    tilesets[1] = Image.createImage("/level" + (levelNumbers[levelId] + 1) + "_0_tile.png");
                }
                tilesetCols[0] = tilesets[0].getWidth() / tileWidth;
                tilesetCols[1] = tilesets[1].getWidth() / tileWidth;
            } catch (Exception e) {
            }
            scene.updateAll();
            SceneManager.resetCamera();
            loadPhase = 7;
            drawPos[1] = levelStartX[levelId];
            drawPos[2] = levelStartY[levelId];
        }
        if (loadPhase == 7) {
            drawMap(SceneManager.cameraX, SceneManager.cameraY);
            SceneManager.renderAll();
            transitionWipe(screenWidth / 16, 2);
            if (levelId == 11) {
                startDialog(0);
            }
            drawPos[1] = levelStartX[levelId];
            drawPos[2] = levelStartY[levelId];
            return;
        }
        if (loadPhase == 8) {
            loadPhase = 0;
            stateTimer = 0;
            if (soundOn) {
                playSound("soundin", true, 1);
            }
            gameState = 7;
            return;
        }
        loadPhase++;
        System.out.println("Game.initPix[2] =" + drawPos[2]);
    }

    /** Maps a device key code to the game's key bit mask. */
    private static int keyToMask(int keyCode) {
        switch (platform) {
            case 1:
                switch (keyCode) {
                    case -7:
                        return 65536;
                    case -6:
                        return 32768;
                    case -5:
                        return 16416;
                    case -4:
                        return 8256;
                    case -3:
                        return 4112;
                    case -2:
                        return 2304;
                    case -1:
                        return 1028;
                    default:
                        break;
                }
                break;
            case 2:
                switch (Math.abs(keyCode)) {
                    case 1:
                        return 1028;
                    case 2:
                        return 4112;
                    case 5:
                        return 8256;
                    case 6:
                        return 2304;
                    case 20:
                        return 16416;
                    case 21:
                        return 32768;
                    case 22:
                        return 65536;
                    default:
                        break;
                }
                break;
            case 3:
                switch (keyCode) {
                    case -22:
                        return 65536;
                    case -21:
                        return 32768;
                    case -5:
                        return 16416;
                    case -4:
                        return 8256;
                    case -3:
                        return 4112;
                    case -2:
                        return 2304;
                    case -1:
                        return 1028;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        switch (keyCode) {
            case 35:
                return 524288;
            case 42:
                return 262144;
            case 48:
                return 1;
            case 49:
                return 2;
            case 50:
                return 4;
            case 51:
                return 8;
            case 52:
                return 16;
            case 53:
                return 32;
            case 54:
                return 64;
            case 55:
                return 128;
            case 56:
                return 256;
            case 57:
                return 512;
            default:
                return 0;
        }
    }

    public final void keyPressed(int keyCode) {
        if (keyLock > 0) {
            return;
        }
        keyState = keyToMask(keyCode);
    }

    public final void keyReleased(int keyCode) {
        int mask = keyToMask(keyCode);
        if ((lastKeys & mask) != 0) {
            keyState &= ~mask;
            return;
        }
        releasedKeys |= mask;
    }

    private static boolean isKeyDown(int mask) {
        if ((pressedKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    public final void keyRepeated(int keyCode) {
        if (keyLock > 0) {
            return;
        }
        keyState = keyToMask(keyCode);
    }

    protected final void hideNotify() {
        releaseMusic();
        hidden = true;
        paused = true;
        if (gameState != 101) {
            prevState = gameState;
        }
        if (gameState != 6) {
            gameState = 101;
        }
    }

    protected final void showNotify() {
        paused = false;
        hidden = false;
        if (gameState == 7 && !inDialog) {
            stateTimer = -1;
            gameState = 9;
            keyLock = 2;
            lastKeys = 0;
            pressedKeys = 0;
            keyState = 0;
        }
    }

    public final void run() {
        fontHeight = (short) font.getHeight();
        Thread.yield();
        loadImagesFor(2);
        while (gameState != 0) {
            Thread.yield();
            if (!paused) {
                if (keyLock > 0) {
                    keyLock--;
                }
                lastFrameTime = System.currentTimeMillis();
                gameInstance.repaint();
                gameInstance.serviceRepaints();
                frameCount++;
                if (!hidden) {
                    long elapsed;
                    do {
                        Thread.yield();
                    } while ((elapsed = System.currentTimeMillis() - lastFrameTime) < frameDelay && elapsed >= 0L);
                }
            }
        }
        cMIDlet.instance.destroyApp(true);
    }

    public static int readUShort(InputStream stream) {
        try {
            return (stream.read() & 0xff) << 8 | stream.read() & 0xff;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static int readByte(InputStream stream) {
        try {
            return stream.read();
        } catch (Exception e) {
            return -1;
        }
    }

    public static int readBytes(InputStream stream, byte[] buffer, int offset, int length) {
        try {
            for (int i = 0; i < length; i++) {
                buffer[offset + i] = (byte) stream.read();
            }
            return length;
        } catch (Exception e) {
            return -1;
        }
    }

    static final int readShortAt(byte[] data, int offset) {
        int high;
        if ((high = data[offset++]) < 0) {
            high += 256;
        }
        int value = (high << 8) + data[offset];
        if (data[offset] < 0) {
            value += 256;
        }
        return value;
    }

    private int loadMapHeader(String path) {
        int size = 0;
        try {
            InputStream stream = getClass().getResourceAsStream(path);
            tileData = new byte[1][];
            tileCols = new int[1];
            System.out.println("s_iTileBorderX = " + tileCols[0]);
            tileRows = new int[1];
            tileRowStride = new int[1];
            for (int i = 0; i < 1; i++) {
                tileCols[0] = readUShort(stream);
                tileRows[0] = readUShort(stream);
                tileWidth = readUShort(stream);
                tileHeight = readUShort(stream);
                int layerSize = tileRows[0] * tileCols[0] << 1;
                int total = layerSize << 1;
                tileRowStride[0] = layerSize;
                tileData[0] = new byte[total];
                size = 8 + readBytes(stream, tileData[0], 0, total);
            }
            stream.close();
            return size;
        } catch (Exception e) {
            return -1;
        }
    }

    private int loadAnimations() {
        try {
            InputStream stream = getClass().getResourceAsStream("/a.bin");
            int groupCount = readUShort(stream);
            int total = 2;
            SceneManager.groups = new SpriteFrames[groupCount];
            for (int n = 0; n < groupCount; n++) {
                SpriteFrames frames = new SpriteFrames();
                SceneManager.groups[n] = frames;
                int previousTotal = total;
                frames.imageIndex = readUShort(stream);
                System.out.println("ID====" + frames.imageIndex);
                int rawCount = readUShort(stream);
                frames.rawBytes = new byte[rawCount << 2];
                int size = 4 + readBytes(stream, frames.rawBytes, 0, rawCount << 2);
                int tableCount = readUShort(stream);
                size += 2;
                frames.paletteBytes = new byte[tableCount << 3];
                frames.frameTable = new byte[tableCount][];
                for (int t = 0; t < tableCount; t++) {
                    readByte(stream);
                    int entries = readByte(stream);
                    size += 2;
                    frames.frameTable[t] = new byte[entries << 2];
                    size = size + readBytes(stream, frames.frameTable[t], 0, entries << 2)
                            + readBytes(stream, frames.paletteBytes, t << 3, 8);
                }
                int animCount = readUShort(stream);
                size += 2;
                frames.frameCounts = new byte[animCount];
                frames.frameData = new byte[animCount][];
                frames.extraBytes = new byte[animCount];
                frames.shortValues = new short[animCount << 2];
                for (int f = 0; f < animCount; f++) {
                    int blockLength = readByte(stream);
                    int pairs = readByte(stream);
                    size += 2;
                    frames.frameCounts[f] = (byte) pairs;
                    frames.frameData[f] = new byte[pairs << 1];
                    size += readBytes(stream, frames.frameData[f], 0, pairs << 1);
                    frames.extraBytes[f] = (byte) readByte(stream);
                    size++;
                    int shortCount = (blockLength - 1 - (pairs << 1) - 1) / 2;
                    for (int s = 0; s < shortCount; s++) {
                        frames.shortValues[(f << 2) + s] = (short) readUShort(stream);
                        size += 2;
                    }
                }
                total = previousTotal + size;
            }
            stream.close();
            return total;
        } catch (Exception e) {
            return 0;
        }
    }

    private static void fillScreen(int color) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    private static final void clipTo(int x, int y, int width, int height) {
        g.setClip(0, 0, width, height);
    }

    public static void endGame() {
        stateTimer = -1;
        gameOver = true;
        gameState = 9;
    }

    private static void drawHud() {
        g.drawImage(heroStateImage, 0, 0, 0);
        g.setColor(10359306);
        g.fillRect(38, 5, playerStats[1] * 62 / playerStats[2], 3);
        g.setColor(2774727);
        g.fillRect(38, 10, playerStats[3] * 62 / playerStats[4], 3);
        g.setColor(2803598);
        g.fillRect(38, 15, playerStats[7] * 62 / playerStats[8], 3);
        if (!inBattle) {
            drawBottomBar(buttonImages[0], buttonImages[3]);
        }
    }

    private void drawMap(int cameraX, int cameraY) {
        if (levelId == 99) {
            Graphics gfx = g2;
            fillScreen(0);
            int startCol = cameraX / tileWidth;
            int endCol = startCol + screenWidth / tileWidth;
            int startRow = cameraY / tileHeight;
            int endRow = startRow + screenHeight / tileHeight;
            if (cameraMoved) {
                if (tilesets[2] != null && (levelId <= 8 || levelId == 20 || levelId == 21 || levelId == 23)) {
                    gfx.setClip(0, 0, screenWidth, screenHeight);
                }
                for (int row = startRow; row <= endRow; row++) {
                    for (int col = startCol; col <= endCol; col++) {
                        int index;
                        if ((index = tileIndex(col, row)) != -1) {
                            int x = col * tileWidth - cameraX;
                            int y = row * tileHeight - cameraY;
                            gfx.setClip(x, y, tileWidth, tileHeight);
                            for (byte layer = 0; layer <= 1; layer++) {
                                int layerOffset = 0;
                                if (layer < 1) {
                                    layerOffset = tileRowStride[0];
                                }
                                byte attr;
                                if (tileData[0][index + layerOffset + 1] != -1 && (attr = tileData[0][index + layerOffset]) != -1) {
                                    int columns = layer == 1 ? tilesetCols[0] : tilesetCols[1];
                                    int tile = (tileData[0][index + layerOffset + 1] & 0xff) + ((attr & 1) << 8);
                                    int srcY = tile / columns * tileHeight;
                                    int srcX = tile % columns * tileWidth;
                                    tileSrcX = srcX;
                                    tileSrcY = srcY;
                                    if (layer > 0) {
                                        if ((attr & 0xc0) == 0) {
                                            gfx.drawImage(tilesets[0], x - srcX, y - srcY, 20);
                                        } else {
                                            tileFlipFlags(attr, tilesets[0].getWidth(), tilesets[0].getHeight());
                                        }
                                    } else if ((attr & 0xc0) == 0) {
                                        gfx.drawImage(tilesets[1], x - srcX, y - srcY, 20);
                                    } else {
                                        tileFlipFlags(attr, tilesets[1].getWidth(), tilesets[1].getHeight());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            drawImageClip(mapBuffer, 0, 0, screenWidth, screenHeight, 0, 0);
            return;
        }
        fillScreen(16777215);
        Graphics gfx = g2;
        int startCol = cameraX / tileWidth;
        int endCol = startCol + screenWidth / tileWidth;
        int startRow = cameraY / tileHeight;
        int endRow = startRow + screenHeight / tileHeight;
        if (mapDirty) {
            mapDirty = false;
            drawTileLayer(gfx, startCol, startRow, endCol, endRow);
            cachedX1 = startCol;
            cachedX2 = endCol;
            cachedY1 = startRow;
            cachedY2 = endRow;
        }
        if (cachedX1 != startCol) {
            int from;
            int to;
            if (cachedX1 < startCol) {
                from = cachedX2 + 1;
                to = endCol;
            } else {
                from = startCol;
                to = cachedX1 - 1;
            }
            drawTileLayer(gfx, from, startRow, to, endRow);
            cachedX1 = startCol;
            cachedX2 = endCol;
        }
        if (cachedY1 != startRow) {
            int from;
            int to;
            if (cachedY1 < startRow) {
                from = cachedY2 + 1;
                to = endRow;
            } else {
                from = startRow;
                to = cachedY1 - 1;
            }
            drawTileLayer(gfx, startCol, from, endCol, to);
            cachedY1 = startRow;
            cachedY2 = endRow;
        }
        // the buffer wraps around, so the visible area may come from up to four parts
        int srcX = cameraX % bufferWidth;
        int srcY = cameraY % bufferHeight;
        int wrapX = (cameraX + screenWidth) % bufferWidth;
        int wrapY = (cameraY + screenHeight) % bufferHeight;
        if (wrapX > srcX) {
            if (wrapY > srcY) {
                drawBufferPart(srcX, srcY, screenWidth, screenHeight, 0, 0);
                return;
            }
            drawBufferPart(srcX, srcY, screenWidth, screenHeight - wrapY, 0, 0);
            drawBufferPart(srcX, 0, screenWidth, wrapY, 0, screenHeight - wrapY);
            return;
        }
        if (wrapY > srcY) {
            drawBufferPart(srcX, srcY, screenWidth - wrapX, screenHeight, 0, 0);
            drawBufferPart(0, srcY, wrapX, screenHeight, screenWidth - wrapX, 0);
            return;
        }
        drawBufferPart(srcX, srcY, screenWidth - wrapX, screenHeight - wrapY, 0, 0);
        drawBufferPart(srcX, 0, screenWidth - wrapX, wrapY, 0, screenHeight - wrapY);
        drawBufferPart(0, srcY, wrapX, screenHeight - wrapY, screenWidth - wrapX, 0);
        drawBufferPart(0, 0, wrapX, wrapY, screenWidth - wrapX, screenHeight - wrapY);
    }

    private static void drawBufferPart(int x, int y, int width, int height, int dstX, int dstY) {
        g.setClip(dstX, dstY, width, height);
        g.clipRect(dstX, dstY, width, height);
        g.drawImage(mapBuffer, dstX - x, dstY - y, 20);
    }

    private static void drawTileLayer(Graphics gfx, int startCol, int startRow, int endCol, int endRow) {
        DirectGraphics direct = bufferDirect;
        int y = startRow * tileHeight % bufferHeight;
        for (int row = startRow; row <= endRow; row++) {
            int x = startCol * tileWidth % bufferWidth;
            for (int col = startCol; col <= endCol; col++) {
                int index = tileIndex(col, row);
                gfx.setClip(x, y, tileWidth, tileHeight);
                if (index != -1) {
                    for (int layer = 0; layer <= 1; layer++) {
                        int layerOffset = 0;
                        if (layer < 1) {
                            layerOffset = tileRowStride[0];
                        }
                        byte attr;
                        if ((attr = tileData[0][index + layerOffset]) != -1) {
                            int columns = layer == 1 ? tilesetCols[0] : tilesetCols[1];
                            int tile = (tileData[0][index + layerOffset + 1] & 0xff) + ((attr & 1) << 8);
                            int srcY = tile / columns * tileHeight;
                            int srcX = tile % columns * tileWidth;
                            tileSrcX = srcX;
                            tileSrcY = srcY;
                            if (layer > 0) {
                                if ((attr & 0xc0) == 0) {
                                    gfx.drawImage(tilesets[0], x - srcX, y - srcY, 20);
                                } else {
                                    int transform = tileFlipFlags(attr, tilesets[0].getWidth(), tilesets[0].getHeight());
                                    try {
                                        direct.drawImage(tilesets[0], x - tileSrcX, y - tileSrcY, 20, transform);
                                    } catch (Exception e) {
                                    }
                                }
                            } else if ((attr & 0xc0) == 0) {
                                gfx.drawImage(tilesets[1], x - srcX, y - srcY, 20);
                            } else {
                                int transform = tileFlipFlags(attr, tilesets[1].getWidth(), tilesets[1].getHeight());
                                try {
                                    direct.drawImage(tilesets[1], x - tileSrcX, y - tileSrcY, 20, transform);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
                if ((x += tileWidth) >= bufferWidth) {
                    x -= bufferWidth;
                }
            }
            if ((y += tileHeight) >= bufferHeight) {
                y -= bufferHeight;
            }
        }
    }

    private static int tileFlipFlags(int flags, int imgWidth, int imgHeight) {
        int flag = 0;
        if ((flags & 0x40) != 0) {
            if ((flags & 0x80) != 0) {
                flag = 0 | (flipEnabled ? 180 : 3);
                tileSrcX = imgWidth - tileSrcX - tileWidth;
                tileSrcY = imgHeight - tileSrcY - tileHeight;
            } else {
                flag = 0 | (flipEnabled ? 8192 : 2);
                tileSrcX = imgWidth - tileSrcX - tileWidth;
            }
        } else if ((flags & 0x80) != 0) {
            flag = 0 | (flipEnabled ? 16384 : 1);
            tileSrcY = imgHeight - tileSrcY - tileHeight;
        }
        return flag;
    }

    private static int tileIndex(int col, int row) {
        if (col >= 0 && col < tileCols[0] && row >= 0 && row < tileRows[0]) {
            return row * tileCols[0] + col << 1;
        }
        return -1;
    }

    public static byte getTileType(int col, int row) {
        if (col >= 0 && col < tileCols[0] && row < tileRows[0]) {
            if (row < 0) {
                return 3;
            }
            byte type;
            if ((type = (byte) ((tileData[0][row * tileCols[0] + col << 1] & 0x3e) >> 1)) == 2) {
                return 1;
            }
            if (type == 1) {
                return 3;
            }
            return type;
        }
        return 1;
    }

    private static void drawText(String text, int x, int y, int color, int backColor) {
        if (x == -1) {
            x = (screenWidth - font.stringWidth(text)) / 2;
        }
        g.setFont(font);
        g.setClip(0, 0, screenWidth, screenHeight);
        if (backColor >= 0) {
            g.setColor(backColor);
        }
        g.setColor(color);
        g.drawString(text, x, y, 20);
    }

    private static void drawSoftKeys(String leftLabel, String rightLabel) {
        if (leftLabel != null) {
            drawText(leftLabel, 3, screenHeight - fontHeight - 8, 16777215, 16777215);
        }
        if (rightLabel != null) {
            drawText(rightLabel, screenWidth - font.stringWidth(rightLabel) - 2, screenHeight - fontHeight - 8, 16777215, 16777215);
        }
    }

    private static void drawBottomBar(Image leftImg, Image rightImg) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (leftImg != null) {
            g.drawImage(leftImg, 0, screenHeight, 36);
        }
        if (rightImg != null) {
            g.drawImage(rightImg, screenWidth, screenHeight, 40);
        }
    }

    private void returnToMainMenu() {
        menuCursor = 0;
        loadPhase = 0;
        releaseImages();
        selectedGate = 0;
        nextLevel = 0;
        battleStep = 0;
        gameOver = false;
        introDone = false;
        gameState = 5;
        loadImagesFor(2);
        if (soundOn) {
            playSound("soundopen", true, 1);
        }
    }

    private void resetGame() {
        for (int i = 0; i < 4; i++) {
            unlockFlags[i] = 0;
        }
        for (int i = 0; i < playerStats.length; i++) {
            playerStats[i] = initialStats[i];
        }
        releaseImagesFor(2);
        unlockFlags[4] = 1;
        drawPos[1] = levelStartX[0];
        drawPos[2] = levelStartY[0];
        levelId = 0;
        loadPhase = 0;
        bossLevel = 0;
        saveIndex = 0;
        endPhase = 0;
        endScroll = 0;
        pendingSelection = -1;
        TextPager.resetScroll();
    }

    private void drawMainMenu() {
        fillScreen(0);
        g.drawImage(menuImages[0], screenWidth / 2 - menuImages[0].getWidth() / 2, 0, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
        int itemHeight = menuImages[1].getHeight() / 7;
        for (int i = 0; i < 7; i++) {
            if (menuCursor == i) {
                g.drawImage(uiHit, screenWidth >> 1, (screenHeight >> 1) - 2 + (itemHeight + 1) * menuCursor, 17);
            } else {
                g.drawImage(uiBack, screenWidth >> 1, (screenHeight >> 1) - 2 + (itemHeight + 1) * i, 17);
            }
        }
        g.drawImage(menuImages[1], screenWidth >> 1, screenHeight >> 1, 17);
        int itemCount;
        if (extraMenu) {
            itemCount = 7;
        } else {
            itemCount = 6;
        }
        if (isKeyDown(1028)) {
            menuCursor--;
            if (menuCursor < 0) {
                menuCursor = itemCount - 1;
            }
        }
        if (isKeyDown(2304)) {
            menuCursor++;
            if (menuCursor >= itemCount) {
                menuCursor = 0;
            }
        }
        if (isKeyDown(49184)) {
            switch (menuCursor) {
                case 0:
                    inBattle = true;
                    if (loadGame()) {
                        gameState = 104;
                        resetGame();
                        return;
                    }
                    saveIndex = 0;
                    resetGame();
                    gameState = 2;
                    TextPager.resetScroll();
                    return;
                case 1:
                    resetGame();
                    if (loadGame()) {
                        drawPos[1] = levelStartX[levelId];
                        drawPos[2] = levelStartY[levelId];
                        gameState = 2;
                        inBattle = false;
                        TextPager.resetScroll();
                        System.out.println("ssssssssssssssssssssa = " + playerStats[2] + "," + playerStats[1]);
                        return;
                    }
                    resetGame();
                    gameState = 2;
                    return;
                case 2:
                    gameState = -5;
                    break;
                case 3:
                    openSubMenu(3);
                    return;
                case 4:
                    openSubMenu(4);
                    return;
                case 5:
                    openSubMenu(5);
                    return;
                case 6:
                    if (extraMenu) {
                        gameState = -7;
                        fromGameMenu = false;
                    } else {
                        gameState = 0;
                    }
                    saveGame();
                    return;
                default:
                    break;
            }
        }
    }

    private static void openSubMenu(int type) {
        stateTimer = 0;
        subMenuType = (byte) (type - 1);
        gameState = 11;
    }

    private void drawHelp() {
        if (isKeyDown(65536)) {
            helpImage = null;
            if (savedState == 0) {
                gameState = 5;
            } else {
                gameState = savedState;
                savedState = 0;
            }
            pendingSelection = -1;
            helpPage = 0;
            menuScroll = 0;
            if (savedState != 0) {
                gameState = 5;
            }
            return;
        }
        if (subMenuType != 3 && subMenuType != 4) {
            if (subMenuType == 2 && isKeyDown(49184)) {
                soundOn = !soundOn;
                stateTimer = 0;
                if (!soundOn) {
                    releaseMusic();
                } else if (savedState == 0) {
                    playSound("soundopen", true, 1);
                } else {
                    playSound("soundin", true, 1);
                }
            }
        } else if ((pressedKeys & 0x404) != 0) {
            pendingSelection = 2;
            stateTimer = 0;
        } else if (isKeyDown(51488)) {
            pendingSelection = 1;
            stateTimer = 0;
        }
        if (stateTimer == 0) {
            g.setColor(0);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.fillRect(0, 0, screenWidth, screenHeight);
        } else if (stateTimer == 1) {
            if (subMenuType == 4) {
                helpPages = 1;
                drawScrollText("", 16770143);
                try {
                    if (helpImage == null) {
                        helpImage = Image.createImage("/help.png");
                    }
                } catch (Exception e) {
                }
                g.drawImage(helpImage, (screenWidth - helpImage.getWidth()) / 2, (screenHeight - helpImage.getHeight()) / 2, 0);
            } else if (subMenuType == 3) {
                helpPages = 1;
                drawScrollText("", 16770143);
                try {
                    if (helpImage == null) {
                        helpImage = Image.createImage("/help1.png");
                    }
                } catch (Exception e) {
                }
                g.drawImage(helpImage, (screenWidth - helpImage.getWidth()) / 2, (screenHeight - helpImage.getHeight()) / 2, 0);
            } else if (subMenuType == 2) {
                helpPages = 1;
                drawScrollText(musicLabel = soundOn ? "音乐：开启" : "音乐：关闭", 16770143);
            }
            if ((subMenuType == 3 || subMenuType == 4) && helpPage + 1 != helpPages) {
                drawSoftKeys("下一页", null);
            }
            if (subMenuType == 2) {
                drawSoftKeys("确定", null);
            }
            drawSoftKeys(null, "返回");
            String pageText = String.valueOf(helpPage + 1) + "/" + helpPages;
            drawText(pageText, -1, screenHeight - fontHeight, 0, 16777215);
        }
        stateTimer++;
    }

    /** Draws text split into lines at '^', scrolled by the current help page. */
    private static void drawScrollText(String text, int color) {
        int lineStart = 0;
        if (pendingSelection != -1 && !scrollDone) {
            if (pendingSelection == 1) {
                if (helpPage < helpPages - 1) {
                    helpPage++;
                    menuScroll += 8;
                }
            } else if (helpPage > 0) {
                helpPage--;
                menuScroll -= 8;
            }
            pendingSelection = -1;
        } else if (scrollDone && menuScroll > 0 && pendingSelection == 2 && helpPage > 0) {
            menuScroll -= 8;
            helpPage--;
            pendingSelection = -1;
        }
        int y = 2 - menuScroll * (fontHeight + 1);
        scrollDone = false;
        int lineEnd;
        do {
            if (y >= 2 + (fontHeight + 1 << 3)) {
                return;
            }
            if ((lineEnd = text.indexOf(94, lineStart)) == -1) {
                lineEnd = text.length();
            }
            String line = text.substring(lineStart, lineEnd);
            if (y >= 2) {
                drawText(line, (screenWidth - font.stringWidth(line)) / 2 + 1, y + 1, 4473924, 0);
                drawText(line, -1, y, color, -1);
            }
            y += fontHeight + 1;
        } while ((lineStart = lineEnd + 1) <= text.length());
        scrollDone = true;
    }

    private static boolean saveGame() {
        int savedLevel = levelId;
        byte[] data = null;
        boolean saved = false;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            System.out.println("开始记录关卡数" + levelId);
            out.writeInt(levelId);
            for (int i = 0; i < playerStats.length; i++) {
                out.writeInt(playerStats[i]);
            }
            out.writeInt(unlockedGates);
            data = bytes.toByteArray();
            bytes.close();
            out.close();
        } catch (Exception e) {
        }
        try {
            RecordStore store = RecordStore.openRecordStore("wudangkkkk999", true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
            saved = true;
        } catch (Exception e) {
        }
        levelId = savedLevel;
        return saved;
    }

    private static boolean loadGame() {
        try {
            RecordStore store = RecordStore.openRecordStore("wudangkkkk999", false);
            if (store.getNumRecords() > 0) {
                byte[] record = store.getRecord(1);
                ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                DataInputStream in = new DataInputStream(bytes);
                levelId = in.readInt();
                for (int i = 0; i < playerStats.length; i++) {
                    playerStats[i] = in.readInt();
                }
                playerStats[1] = playerStats[2];
                unlockedGates = in.readInt();
                in.close();
                store.closeRecordStore();
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private static void drawExitPrompt(Graphics graphics) {
        try {
            if (lastBg == null) {
                lastBg = Image.createImage("/last.png");
            }
            if (moreBg == null) {
                moreBg = Image.createImage("/more.png");
            }
        } catch (Exception e) {
        }
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
        graphics.drawImage(lastBg, 0, 0, 0);
        graphics.setClip(canvasWidth / 2 - 40, canvasHeight / 2, 80, 48);
        graphics.drawImage(moreBg, canvasWidth / 2 - 40 - 54, canvasHeight / 2 - 36, 0);
        graphics.setClip(0, canvasHeight - 14 - 6, 24, 12);
        graphics.drawImage(moreBg, 0, canvasHeight - 14 - 6 - 90, 0);
        graphics.setClip(canvasWidth - 24, canvasHeight - 14 - 6, 24, 12);
        graphics.drawImage(moreBg, canvasWidth - 24 - 48, canvasHeight - 14 - 6 - 90, 0);
        if (isKeyDown(49184)) {
            cMIDlet.instance.openLink();
            return;
        }
        if (isKeyDown(65536)) {
            gameState = 0;
        }
    }

    private void drawQuitDialog(Graphics graphics) {
        try {
            if (lastBg == null) {
                lastBg = Image.createImage("/last.png");
            }
            if (moreBg == null) {
                moreBg = Image.createImage("/more.png");
            }
        } catch (Exception e) {
        }
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
        graphics.drawImage(lastBg, 0, 0, 0);
        graphics.setClip(canvasWidth / 2 - 40, canvasHeight / 2, 80, 12);
        graphics.drawImage(moreBg, canvasWidth / 2 - 40 - 54, canvasHeight / 2 - 18, 0);
        graphics.setClip(0, canvasHeight - 14 - 6, 12, 12);
        graphics.drawImage(moreBg, -72, canvasHeight - 14 - 6 - 90, 0);
        graphics.setClip(canvasWidth - 12, canvasHeight - 14 - 6, 12, 12);
        graphics.drawImage(moreBg, canvasWidth - 12 - 84, canvasHeight - 14 - 6 - 90, 0);
        if (isKeyDown(49184)) {
            gameState = -6;
            return;
        }
        if (isKeyDown(65536)) {
            moreBg = null;
            lastBg = null;
            if (!fromGameMenu) {
                gameState = 5;
                if (soundOn) {
                    playSound("soundopen", true, 1);
                    return;
                }
            } else {
                gameState = 14;
                if (soundOn) {
                    playSound("soundin", true, 1);
                }
            }
        }
    }

    private static void drawConfirmDialog(Graphics graphics) {
        try {
            if (lastBg == null) {
                lastBg = Image.createImage("/last.png");
            }
            if (moreBg == null) {
                moreBg = Image.createImage("/more.png");
            }
        } catch (Exception e) {
        }
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
        graphics.drawImage(lastBg, 0, 0, 0);
        graphics.setClip(canvasWidth / 2 - 60, canvasHeight / 2, 120, 12);
        graphics.drawImage(moreBg, canvasWidth / 2 - 60, canvasHeight / 2, 0);
        graphics.setClip(canvasWidth / 2 - 40, canvasHeight / 2 + 20, 120, 12);
        graphics.drawImage(moreBg, canvasWidth / 2 - 40 - 120, canvasHeight / 2 + 20, 0);
        graphics.setClip(0, canvasHeight - 14 - 6, 24, 12);
        graphics.drawImage(moreBg, 0, canvasHeight - 14 - 90 - 6, 0);
        graphics.setClip(canvasWidth - 24, canvasHeight - 14 - 6, 24, 12);
        graphics.drawImage(moreBg, canvasWidth - 24 - 24, canvasHeight - 14 - 6 - 90, 0);
        if (isKeyDown(49184)) {
            cMIDlet.instance.openLink();
            return;
        }
        if (isKeyDown(65536)) {
            moreBg = null;
            lastBg = null;
            gameState = 5;
        }
    }

    private void drawGameOver() {
        clipTo(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        drawMap(SceneManager.cameraX, SceneManager.cameraY);
        if (!gameOver) {
            SceneManager.renderAll();
        }
        drawHud();
        if (gameOver) {
            SceneManager.renderAll();
            fillScreen(1652788);
            failLines = wrapText("游戏失败!", screenWidth >> 1);
            for (int i = 0; i < failLines.length; i++) {
                String line = failLines[i];
                int y = (screenHeight >> 3) + i * font.getHeight();
                int x = (screenWidth - font.stringWidth(line)) / 2;
                g.setFont(font);
                g.setColor(16711680);
                g.drawString(line, x + 1, y, 20);
                g.drawString(line, x - 1, y, 20);
                g.drawString(line, x, y + 1, 20);
                g.drawString(line, x, y - 1, 20);
                g.setColor(16777215);
                g.drawString(line, x, y, 20);
            }
        }
        if (!gameOver) {
            drawSoftKeys("确认", null);
        } else {
            drawSoftKeys("回主菜单", "重新开始");
        }
        if ((pressedKeys & 0x10000) != 0) {
            if (levelId <= 20) {
                gameState = 2;
                nextLevel = 0;
                playerStats[1] = playerStats[2];
                playerStats[3] = playerStats[4];
                if (levelId == 11) {
                    selectedGate = 3;
                } else {
                    selectedGate = levelId / 4;
                    levelId = selectedGate << 2;
                }
                drawPos[1] = levelStartX[levelId];
                drawPos[2] = levelStartY[levelId];
                return;
            }
            returnToMainMenu();
            return;
        }
        if ((pressedKeys & 0x8000) != 0) {
            returnToMainMenu();
        }
    }

    private void drawMenuList(String[] lines) {
        g.setColor(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        fillScreen(0);
        if (introStep == 0) {
            if (introDelay >= 40) {
                g.setClip(0, 6, screenWidth, screenHeight - 60);
                g.setFont(font);
                for (int i = 0; i < lines.length; i++) {
                    g.setColor(16777215);
                    int y = screenHeight - 30 - introScroll + i * (fontHeight + 3);
                    drawText(lines[i], -1, y, 16777215, 0);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, 30);
                introScroll += introSpeed;
                if (introScroll > (lines.length + 1) * fontHeight + screenHeight - 100) {
                    introStep = 1;
                }
            } else {
                introDelay++;
            }
        } else {
            introDelay = -2;
            if (introDelay > 0) {
                introDelay--;
            } else {
                introStep = 0;
                introScroll = 0;
                if (gameState == 13) {
                    gameState = 5;
                    returnToMainMenu();
                } else {
                    gameState = 2;
                    menuImages[0] = null;
                }
            }
        }
        if ((pressedKeys & 0x10000) != 0) {
            introStep = 1;
        }
        if ((lastKeys & 0x900) != 0) {
            introSpeed = 8;
        } else {
            introSpeed = 1;
        }
        if (gameState != 13) {
            g.drawImage(menuImages[0], 0 - introDelay, 30, 20);
        }
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, 30);
        g.fillRect(0, screenHeight - 30, screenWidth, 30);
        if (gameState != 13) {
            drawSoftKeys(null, "跳过");
            return;
        }
        drawSoftKeys(null, "结束");
    }

    public static void loadNpcImages() {
        try {
            if (npc1 == null) {
                npc1 = Image.createImage("/npc1.png");
            }
            if (npc2 == null) {
                npc2 = Image.createImage("/npc2.png");
            }
            if (npc3 == null) {
                npc3 = Image.createImage("/npc3.png");
            }
            if (npcBoss == null) {
                npcBoss = Image.createImage("/npc_boss.png");
            }
            if (npcBoss1 != null) {
                return;
            }
            npcBoss1 = Image.createImage("/npc_boss1.png");
        } catch (Exception e) {
        }
    }

    public static void drawImageClip(Image img, int x, int y, int width, int height, int srcX, int srcY) {
        if (width == -1 && height == -1) {
            width = img.getWidth();
            height = img.getHeight();
        }
        g.setClip(x, y, width, height);
        g.drawImage(img, x - srcX, y, 0);
    }

    public static final void drawNumber(Image image, int value, int x, int y, int digitWidth, int digitHeight, int flags) {
        if (value > 99999999 || value < 0) {
            value = 0;
        }
        int[] digits = new int[8];
        digits[7] = value / 10000000 % 10;
        digits[6] = value / 1000000 % 10;
        digits[5] = value / 100000 % 10;
        digits[4] = value / 10000 % 10;
        digits[3] = value / 1000 % 10;
        digits[2] = value / 100 % 10;
        digits[1] = value / 10 % 10;
        digits[0] = value % 10;
        int count;
        for (count = 8; count > 1 && digits[count - 1] <= 0; count--) {
        }
        for (int i = 0; i < count; i++) {
            g.setClip(x + i * digitWidth, y, digitWidth, digitHeight);
            g.drawImage(image, x + (i - digits[count - 1 - i]) * digitWidth, y, 20);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void addExp(int exp, int x, int y) {
        System.out.println("加经验");
        int slot = 0;
        for (int i = 0; i < 4 && expRecords[i << 2] != 0; i++) {
            slot++;
        }
        System.out.println("a = " + slot);
        expRecords[slot << 2] = exp;
        expRecords[(slot << 2) + 1] = x;
        expRecords[(slot << 2) + 2] = y - 60;
        expRecords[(slot << 2) + 3] = 0;
        if (SceneManager.slots[0].flags[0]) {
            expRecords[(slot << 2) + 3] = 1;
        }
        levelUp(exp);
        if (levelId == 4 && ++expCount == 6) {
            expCount = 0;
        }
        if (levelId == 10 && ++expCount == 1) {
            expCount = 0;
        }
        if (levelId == 16 && ++expCount == 1) {
            expCount = 0;
        }
    }

    private static void levelUp(int exp) {
        while (true) {
            playerStats[7] += exp;
            if (playerStats[7] < playerStats[8]) {
                return;
            }
            int rest = playerStats[7] - playerStats[8];
            playerStats[7] = 0;
            playerStats[8] = expRequired[playerStats[0]];
            playerStats[0]++;
            playerStats[2] = 120 + 18 * (playerStats[0] - 1) + bonusStats[0];
            playerStats[4] = 100 + 15 * (playerStats[0] - 1) + bonusStats[1];
            playerStats[1] = playerStats[2];
            playerStats[3] = playerStats[4];
            playerStats[5] = 30 + 16 * (playerStats[0] - 1) + playerStats[0] + bonusStats[2];
            playerStats[6] = 5 + 9 * (playerStats[0] - 1) + playerStats[0] + bonusStats[3];
            if (playerStats[0] % 3 == 0) {
                bonusStats[4]++;
            }
            if (rest <= 0) {
                break;
            }
            exp = rest;
        }
    }

    private void playSound(String name, boolean loop, int format) {
        if (soundOn) {
            if (!currentMusic.equals(name)) {
                releaseMusic();
                loadMidi(name, loop, 1);
                try {
                    if (player != null) {
                        player.realize();
                        player.prefetch();
                        player.start();
                        currentMusic = name;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void loadMidi(String name, boolean loop, int typeIndex) {
        try {
            InputStream stream;
            if ((stream = getClass().getResourceAsStream("/" + name + ".mid")) != null) {
                player = Manager.createPlayer(stream, mimeTypes[typeIndex]);
                player.realize();
                if (loop) {
                    player.setLoopCount(-1);
                }
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void releaseMusic() {
        try {
            if (player != null) {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
                currentMusic = "";
                System.gc();
            }
        } catch (Exception e) {
        }
    }

    public static void setStage(int stageIndex, int spawnIndex) {
        bossLevel = stageIndex;
        switch (stageIndex) {
            case 0:
            case 1:
                SceneManager.slots[spawnIndex + 1].setState(1, 1);
                SceneManager.slots[spawnIndex + 2].setState(3, 1);
                SceneManager.slots[spawnIndex + 3].setState(1, 1);
                SceneManager.slots[spawnIndex + 4].setState(3, 1);
                SceneManager.slots[spawnIndex + 5].setState(4, 1);
                SceneManager.slots[spawnIndex + 6].setState(5, 1);
                return;
            case 2:
                SceneManager.slots[spawnIndex + 1].xPos = SceneManager.slots[0].xPos - 10240;
                SceneManager.slots[spawnIndex + 1].yPos = SceneManager.slots[0].yPos;
                cameraTarget = SceneManager.slots[spawnIndex + 1].slot;
                break;
            default:
                break;
        }
    }

    private void drawNewGameConfirm() {
        fillScreen(0);
        g.setColor(16777215);
        g.setFont(font);
        g.drawString("您已经保存过游戏,", screenWidth >> 1, 42, 17);
        g.drawString("是否开始新的游戏？", screenWidth >> 1, 62, 17);
        drawSoftKeys("是", "否");
        if (isKeyDown(32768)) {
            try {
                RecordStore.deleteRecordStore("wudangkkkk999");
            } catch (RecordStoreNotFoundException e) {
            } catch (RecordStoreException e) {
            }
            resetGame();
            gameState = 2;
            TextPager.resetScroll();
            return;
        }
        if ((pressedKeys & 0x10000) != 0) {
            returnToMainMenu();
        }
    }

    private void drawLogoLetters(Graphics gfx) {
        gfx.setClip(0, 0, gfx.getClipWidth(), gfx.getClipHeight());
        gfx.setColor(0);
        gfx.fillRect(0, 0, gfx.getClipWidth(), gfx.getClipHeight());
        gfx.drawImage(bgImage, screenW / 2, screenH / 2, 3);
        for (int i = 0; i < 3; i++) {
            if (level1Script[scriptIndex][i << 1] != -1) {
                int x = logoX[i];
                if (level1Script[scriptIndex][i << 1] == 3) {
                    x = logoX[0];
                } else if (level1Script[scriptIndex][i << 1] == 4) {
                    x = logoX[2];
                }
                if (level1Script[scriptIndex][i << 1] == 5) {
                    int[] nudge = new int[3];
                    nudge[1] = -1;
                    nudge[2] = -1;
                    if (level1Script[scriptIndex][(i << 1) + 1] == levelSpecial[0]) {
                        gfx.drawImage(logoFrame51, x + nudge[i], logoY + 55, 17);
                    } else if (level1Script[scriptIndex][(i << 1) + 1] == levelSpecial[1]) {
                        gfx.drawImage(logoFrames[level1Script[scriptIndex][i << 1]], x, logoY + 28 + 55, 3);
                    } else if (level1Script[scriptIndex][(i << 1) + 1] == levelSpecial[2]) {
                        gfx.drawImage(logoFrame52, x + nudge[i], logoY + 55, 17);
                    }
                } else {
                    gfx.drawImage(logoFrames[level1Script[scriptIndex][i << 1]], x,
                            level1Script[scriptIndex][(i << 1) + 1] + logoY + 28 + 55, 3);
                }
            }
        }
    }

    private void initLogo() {
        screenW = getWidth();
        screenH = getHeight();
        if (screenW == 128) {
            smallScreen = true;
            try {
                logoFrames = new Image[6];
                logoImage = Image.createImage("/logo/gameLogo.png");
                logoFrames[2] = Image.createImage("/logo/logo2.png");
                logoFrames[4] = Image.createImage("/logo/logo4.png");
                return;
            } catch (Exception e) {
                return;
            }
        }
        try {
            logoImage = Image.createImage("/logo/gameLogo.png");
            if (screenW == 240) {
                bgImage = Image.createImage("/logo/d_bg.png");
                soundAskImage = Image.createImage("/logo/d_soundAsk.png");
            } else {
                bgImage = Image.createImage("/logo/z_bg.png");
                soundAskImage = Image.createImage("/logo/z_soundAsk.png");
            }
            logoFrames = new Image[6];
            for (int i = 0; i < 6; i++) {
                logoFrames[i] = Image.createImage("/logo/logo" + i + ".png");
            }
            logoFrame51 = Image.createImage("/logo/logo51.png");
            logoFrame52 = Image.createImage("/logo/logo52.png");
        } catch (Exception e) {
            System.out.println("there is a error when init");
        }
        int spacing = screenW == 240 ? 70 : 53;
        logoX[0] = screenW / 2 - (spacing + 2);
        logoX[1] = screenW / 2;
        logoX[2] = screenW / 2 + spacing;
        logoY = screenH / 2 - 80;
    }

    private static String[] wrapText(String text, int maxWidth) {
        int lineStart = 0;
        int width = 0;
        Vector lines = new Vector();
        String source = String.valueOf(text) + '\n';
        for (int i = 0; i < source.length(); i++) {
            if ((width += font.charWidth(source.charAt(i))) >= maxWidth || source.charAt(i) == '\n') {
                lines.addElement(new String(source.substring(lineStart, i)));
                lineStart = i;
                if (source.charAt(i) == '\n') {
                    lineStart++;
                }
                width = 0;
            }
        }
        String[] result = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            result[i] = (String) lines.elementAt(i);
        }
        return result;
    }

    private void loadGameStep() {
        frameDelay = 40L;
        cameraMoved = true;
        if (loadPhase == 0) {
            expCount = 0;
            for (int i = 0; i < expRecords.length; i++) {
                expRecords[i] = 0;
            }
            dialogIndex = 0;
            gameOver = false;
            menuScroll = 0;
            loadScript("/script.bin");
            SceneManager.objectCount = 0;
            SceneManager.load(scriptData, scriptData.length);
            SceneManager.reset(false);
            SceneManager.reset(false);
            if (stateTimer == 0) {
                mapDirty = true;
                stateTimer = 1;
            }
            transitionWipe(screenWidth / 16, 1);
            return;
        }
        if (loadPhase == 1) {
            scrollX = 0;
            cameraTarget = 0;
            mapStatus = 0;
            mapDirty = true;
            System.out.println("加图没" + levelId);
            releaseImages();
            loadImages();
            loadMapHeader("/p.bin");
            loadPhase = 2;
            g.setColor(-1);
            g.drawString("三百年前...", screenWidth >> 1, screenHeight >> 1, 17);
            return;
        }
        if (loadPhase == 2) {
            try {
                if (tilesets[0] == null) {
                    tilesets[0] = Image.createImage("/level2_tile.png");
                }
                if (tilesets[1] == null) {
                    tilesets[1] = Image.createImage("/level2_0_tile.png");
                }
                tilesetCols[0] = tilesets[0].getWidth() / tileWidth;
                tilesetCols[1] = tilesets[1].getWidth() / tileWidth;
            } catch (Exception e) {
            }
            scene.updateAll();
            SceneManager.resetCamera();
            SceneManager.cameraX = 240;
            SceneManager.cameraY = 160;
            SceneManager.slots[0].yPos = 91136;
            SceneManager.slots[0].flags[0] = false;
            g.setColor(-1);
            g.drawString("三百年前...", screenWidth >> 1, screenHeight >> 1, 17);
            System.out.println("2222222222");
            loadPhase = 7;
        }
        if (loadPhase == 7) {
            SceneManager.renderAll();
            g.setColor(-1);
            g.drawString("三百年前...", screenWidth >> 1, screenHeight >> 1, 17);
            System.out.println("77777777777");
            loadPhase = 8;
            return;
        }
        if (loadPhase == 8) {
            loadPhase = 0;
            stateTimer = 0;
            if (soundOn) {
                playSound("soundin", true, 1);
            }
            gameState = 7;
            g.setColor(-1);
            g.drawString("三百年前...", screenWidth >> 1, screenHeight >> 1, 17);
            System.out.println("888");
            return;
        }
        loadPhase++;
    }

    private void loadImagesFor(int mode) {
        try {
            switch (mode) {
                case 0:
                    for (int i = 0; i < 3; i++) {
                        if (gateImages[i] == null) {
                            gateImages[i] = Image.createImage("/ch_gate" + (i + 1) + ".png");
                        }
                    }
                    chBack = Image.createImage("/ch_back.png");
                    chOption = Image.createImage("/ch_optionB.png");
                    chMenu = Image.createImage("/ch_menu.png");
                    return;
                case 1:
                    uiBg = Image.createImage("/UIbeijing.png");
                    inMenuBg = Image.createImage("/inmenu.png");
                    uiBack = Image.createImage("/ui_back.png");
                    uiHit = Image.createImage("/ui_hit.png");
                    return;
                case 2:
                    if (menuImages[0] == null) {
                        menuImages[0] = Image.createImage("/splash.png");
                    }
                    if (menuImages[1] == null) {
                        menuImages[1] = Image.createImage("/menu.png");
                    }
                    if (uiHit == null) {
                        uiHit = Image.createImage("/ui_hit.png");
                    }
                    if (uiBack == null) {
                        uiBack = Image.createImage("/ui_back.png");
                        return;
                    }
                    break;
                case 3:
                    if (storyImages[0] == null) {
                        for (int i = 0; i < 10; i++) {
                            storyImages[i] = Image.createImage(storyPaths[i]);
                        }
                        return;
                    }
                    break;
                default:
                    return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseImagesFor(int mode) {
        switch (mode) {
            case 0:
                for (int i = 0; i < 3; i++) {
                    gateImages[i] = null;
                }
                chBack = null;
                chOption = null;
                chMenu = null;
                break;
            case 1:
                uiBack = null;
                uiHit = null;
                uiBg = null;
                inMenuBg = null;
                break;
            case 2:
                menuImages[0] = null;
                menuImages[1] = null;
                uiBack = null;
                uiHit = null;
                break;
            case 3:
                for (int i = 0; i < 10; i++) {
                    storyImages[i] = null;
                }
                storyImages = null;
                break;
            default:
                break;
        }
        System.gc();
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
