package unnamed;
import com.nokia.mid.ui.FullCanvas;

public class GameCanvas extends FullCanvas implements Runnable{


    public static final class BattleRects {

        int battleRects[][];
        int battleSizes[][];
        int battleSpans[][];
        int anchors[][];

        /**
         * Every construction builds fresh arrays, so writes through one instance's package-private
         * arrays do not reach another instance.
         */
        public BattleRects() {

          // Row 0 spans x 0 to 2000, wide enough to hold every span in battleSpans, whose last
          // span ends at 1940. Rows 1 to 5 are the rows battleSizes widens, so keep the two tables
          // in step.
          battleRects = new int[][] { 
            { 0, 226, 2000 },
            { 338, 150, 85 },
            { 500, 192, 85 },
            { 627, 150, 85 },
            { 763, 117, 85 },
            { 1012, 192, 174 },
          };

          // Each row is row i+1 of battleRects grown by two pixels on each side at the same y,
          // with height 35. For example, 338 and 85 become 336 and 89, and 1012 and 174 become
          // 1010 and 178. An edit to one table needs the matching edit here.
          battleSizes = new int[][] { 
            { 336, 150, 89, 35 }, 
            { 498, 192, 89, 35 }, 
            { 625, 150, 89, 35 },
            { 761, 117, 89, 35 },
            { 1010, 192, 178, 35 } 
          };

          // The spans are pairs of start and end, ascending and non-overlapping: 410 to 618, 987
          // to 1180, 1523 to 1723 and 1740 to 1940.
          battleSpans = new int[][] { 
            { 410, 618 },
            { 987, 1180 },
            { 1523, 1723 },
            { 1740, 1940 },
          };

          // Each anchor x falls inside one span: 535 in the first, 1080 in the second and 1666 in
          // the third. The fourth span has none. The y values 192 and 226 repeat heights used in
          // battleRects, and the third field is 0 in every row.
          anchors = new int[][] { 
            { 535, 192, 0 },
            { 1080, 192, 0 },
            { 1666, 226, 0 },
          };
        }
     }

    /**
     * This is an inner class, not a static one, so each Effect needs an enclosing GameCanvas
     * instance to be created.
     */
    public class Effect {

        int frameIndex, hitWidth;
        int endX;
        /**
         * As bytes, these hold only -128 to 127.
         */
        byte posX;
        byte flipped;
    }

    int counter;

    // Dialogue lines, grouped per conversation.
    public static final String dialogs[][] = 
    {
        {
            "徒弟们,为师现在又", 
            "累又饿,我们在这里", 
            "休息一会吧!", 
            "好啊!好啊!", 
            "老猪我都快累死了!", 
            "", 
            "徒弟们,谁去找点吃", 
            "的啊?", 
            "", 
            "现在为师饿的不行", 
            "了!", 
            "", 
            "别看我!我不干,每", 
            "次都是我找吃的!这", 
            "次我不做了!", 
            "别找我!看我这一身", 
            "肉,现在叫我运动,", 
            "我告你们虐待动物!", 
            "我一直背着包裹,都", 
            "这么累了,你们还忍", 
            "心叫我去!?不干!", 
            "", 
            "还是师傅去吧!", 
            "", 
            "就师傅什么活都不", 
            "做!", 
            "", 
            "好主意!", 
            "师傅你去吧,我们在", 
            "这里看包!", 
            "- _ -!",
            "你们也太狠了吧!",
            "",
            "不好!",
            "师傅好象出危险了!",
            "",
            "不好,师傅如果出事",
            "情的话,菩萨肯定不",
            "会放过我,又要到黑",
            "呼呼的河里做流寇",
            "了.",
            "",
            "不行啊!没唐僧带我",
            "到西天的话,我一辈",
            "子都得是这个猪样",
            "了!",
            "为了我英俊的外型,",
            "一定要保护师傅!",
            "不帮唐僧到西天的",
            "话,我一辈子都离不",
            "开这个世界,就回不",
            "了家了!大家!我们",
            "一定要去保护师傅!",
            "",
        },

        {
            "一路都没发现师傅,",
            "前方有一个村子,我",
            "们去打探一下吧!",
        },

        {
            "欢迎光临!",
            "",
            "",
            "物品已满!",
            "",
            "",
            "金钱不足!",
            "",
            "",
            "购买物品",
            "",
            "",
            "没有物品",
            "",
            "",
            "物品已出售",
            "",
            "",
            "下次再来!",
            "",
            "",
            "不能购买此物品",
            "",
            "",
        },

        {
            "你好,",
            "欢迎来到陈家庄!",
            "",
        },

        {
            "你好!陌生人!",
            "请问来我这里做什",
            "么?",
            "你好!老人家!",
            "我师傅被妖怪抓走",
            "了,请问这附近有什",
            "么妖怪?",
            "",
            "",
            "在村庄南边的通天",
            "崖上盘踞着一个怪",
            "物,要找怪物就去通",
            "天崖吧!",
            "",
            "",
        },

        {
            "师傅似乎不在这里.",
            "",
            "",
            "是啊,我们先回陈家",
            "庄看看吧!",
            "真辛苦!",
        },

        {
            "不好了! ",
            "在郊外出现了不明",
            "的妖怪!",
            "什么? ",
            "师傅有可能在那!",
            "",
            "我去查探一下!",
            "",
            "",
        },

        {
            "师傅似乎也不在这",
            "里.",
            "",
            "这下糟糕了!",
            "",
            "",
            "恩,我们还是先回陈",
            "家庄看看吧!",
            "",
        },

        {
            "师傅!!",
            "",
            "",
            "这怎么可能!",
            "",
            " ",
            "师傅没事?",
            "",
            "",
            "师傅!",
            "这是怎么回事?",
            "",
            "嘿嘿!那天我去找吃",
            "的,结果不小心掉到",
            "山下的河里了,后来",
            "就昏迷了,等我醒来",
            "也找不到你们,我就",
            "",
            "只好先来到这个村",
            "庄……",
            " ",
            "……白忙活了!",
            " ",
            "",
            "既然找到师傅了,那",
            "我们就继续上路吧!",
            "",
            "不忙!",
            "那天师傅掉到河里",
            "后,我们前去西天的",
            "凭证被冲走了!经过",
            "我的调查,这条河通",
            "往东海,我们去东海",
            "找找凭证吧,不然没",
            "法继续西行了!",
            "",
            "什么!气死我了!",
            "没办法,先去东海看",
            "看吧!",
        },

        {
            "哈哈!",
            "",
            "",
            "你是谁?",
            "",
            "",
            "我是天下最有本事的",
            "补天石.",
            "",
            "怎么?你不信?",
            "我可是当年女娲娘",
            "娘补天用的石头.",
            "好厉害!",
            "那什么是补天石啊?",
            "",
            "竟然不知道什么是",
            "补天石?",
            "这怎么说那?",
            "就是…反正…",
            "我可以让天宫地震.",
            "天宫地震后会掉下",
            "好多好东西.",
            "怎么样?",
            "这回你发财了吧.",
            "恩, 是呀.",
            "",
            "",
            "如果你以后还想要",
            "天宫东西的话就来",
            "找我,不过要给我五",
            "行书.我也不能白干",
            "活呀.",
            "",
            "是否交出五行书,选",
            "择是,如果身上有这",
            "5本书,则这5本书",
            "的数量-1,然后天",
            "宫地震发动,进入小",
            "游戏.",
        },

        {
            "师傅!", 
            "那不是去西天的凭",
            "证吗?就在怪物的身",
            "上啊!",
            "",
            "",
            "太好了!",
            "我们这样就可以继",
            "续西行了!",
            "这也太……",
            "策划绝对有不良兴",
            "趣!希望下次不要在",
            "折腾我们了……",
            "",
            "",
        },

        {
            "不好了!",
            "城外的桃花林出现",
            "了妖怪,吃了好多人",
            "呀!",
            "",
            "",
            "竟然有这种事!",
            "……",
            "徒弟们!",
            "我们去桃花林降妖",
            "除魔去.",
            "",
        },

        {"", "", "", "", "", "", "", "", "", "", "", "" },

        {
            "这回糟了!! ",
            "不但让妖怪给跑了",
            "还被他放跑了以前",
            "封印的妖怪.",
            "",
            "",
            "这还不都是师傅你",
            "的错!",
            "",
            "害的我们还要去追",
            "寻妖怪的下落!",
            "",
            "现在不是说这些的",
            "时候.",
            "",
            "我们到天宫去寻求",
            "帮助吧!",
            "",
            "也好,就这样吧!",
            "我们去天宫看看.可",
            "是我不会飞啊!",
            "怎么办?",
            "",
            "",
            "我有办法,在通天崖",
            "有一条通往天宫的",
            "密道,不过路上有些",
            "看守,我们得想办法",
            "冲过去.",
            "",
            "好吧!",
            "我们先去通天崖!",
            "",
        },
    };

    public String[][] temp;

    public static final byte SCENE_INTRO = 0;
    public static final byte MODE_INTRO = 1;
    public static final byte SCENE_FOREST = 2;
    public static final byte SCENE_SHOP = 3;
    public static final byte SCENE_CAVE = 4;
    public static final byte MENU_SCENE = 5;
    public static final byte SCENE_TEMPLE = 6;
    public static final byte SCENE_PEACH_GROVE = 7;
    public static final byte SCENE_SKY = 8;
    public static final byte SCENE_ENDING = 9;
    public static final byte SCENE_CREDITS = 10;
    
    /**
     * There are eleven rows, one for each value from 0 to 10 of the constants above. Every row's
     * length divides by three. In the last row the line breaks split triples, so count entries
     * rather than lines when editing. The two last rows use -1 as the first field of some triples.
     */
    public static final int[][] sceneScripts = {
                                                                {14, 4, 3, 15, 12, 3, 16, 12, 3, 17,17, -5},
                                                                {18,16,-14,19,10,-16,20,11,-3,21,9,-4},
                                                                {4, 0, -12,3, -18, 0},
 
                                                                {2,-4,0, 1,-5,0, 0,-5,0, 1,-5,0, 2,-4,0},
                                                                {5,-4,0, 6,-7,0, 7,-8,0, 7,-8,0,
                                                                6,-7,0, 5,-4,0},
                                                                {12,22,-7, 13,22,18, 12,22,-7, 13,22,18 },
                                                                {11, 31,0, 11,52,0, 11,76,0},
                                                                {8,10,0, 9,0,0},
                                                                {11,0,0, 11,0,10, 11,0,16, 11,0,19,11,0,20},
                                                                {
                                                                24,0,0, 24,0,0, 24,0,0, 24,0,0, 24,0,0,
                                                                24,0,0, 24,0,0, 24,0,0, 24,0,0, -1,0,0, 
                                                                24,0,0,-1,0,0,24,0,0 },
                                                                {
                                                                25,0,0,-1,0,0, 25,0,0, -1,0,0, 25,0,0,-1,0,
                                                                0,25,0,0,-1,0,0,25,0,0,-1,0,0,25,0,0,-1,0,0,
                                                                25,0,0,-1,0,0,25,0,0},
                                                             };

    /**
     * All 30 slots start as null until an Effect is stored in them.
     */
    public static Effect[] effects = new Effect[30];
    int counters[];

    // Each row holds consecutive triples.
    public static final int[][] enemyPaths = {
    										{0, 30, -128},

    									    {0,25,-90, 0,70,-100},
    		
    										{0,55,-55, 0,15,-80, 0,100,-65, 0,130,-110, 0,60,-100, 0,110,-130},

    										{0,90,-15, 0,50,-40, 0,135,-25, 0,165,-33, 0,15,-35,
    										 0,95,-60,  0,25,-100, 0,70,-100, 0,130,-130},
    										
    										{0,50,0, 0,115,0, 0,165,0,
    										 0,-5,-30, 0,95,-20, 0,170,-40},

                                            {0,-8,-20, 0,158,-30, 
    										 1,35,0, 1,120,0, 1,150,0},

                                            {1,8,0, 1,35,0, 1,125,0, 1,142,0, 1,160,0},

    										{1,8,0, 2,35,0, 1,55,0,  1,125,0, 2,142,0, 1,160,0},

    										{2,8,0, 2,35,0, 1,55,0, 2,125,0, 2,142,0, 1,160,0},

    										{2,8,0, 2,35,0, 2,55,0,  2,125,0, 2,142,0, 2,160,0},
    										
    										{2,35,0, 2,55,0, 2,142,0, 2,160,0},

    										{3,0,11, 2,35,0, 2,55,0, 3,115,11, 2,142,0, 2,160,0},

    										{3,0,11, 3,25,0, 2,55,0, 3,115,11, 3,132,0, 2,160,0},

    										{
    										 3,0,11, 3,25,0, 3,45,14, 3,115,11, 3,132,0, 3,150,14},
    										
    										{4,10,-5, 3,25,0, 3,45,14, 4,125,-5, 3,132,0,	3,150,14},

    										{4,10,-5, 4,35,-10, 3,45,14, 3,60,0,
    										 4,125,-5,4,142,-10,3,160,0, 3,150,14},

    										{4,10,-5, 4,35,-10, 4,55,0,  3,60,0,
    										 4,125,-5,4,142,-10,3,160,0,  4,160,0},
    										 
    										{4,35,-10,4,55,0,   4,70,-5,
    										 4,142,-10,4,170,-5, 4,160,0},

    										{4,70,-5, 4,160,0},
    										
                                        };
     
    public static final int tileDelays[] = {
        10,10,20,20,
        100,100,100,100,100,100,100,
        200,0,1,
        100,100,100,100,100,
        };
    public int[][] bossData;

    /**
     * These final fields must be assigned exactly once on every constructor path.
     */
    public final int[][] frameData;
    public final int[][] clipData;
    public final int[][] offsetData;

    /**
     * Row 0 alone starts its triple with 0. Rows 1 to 9 hold one, two, three, four, four, four,
     * four, two and one triples.
     */
    public static final int[][] dropTable = {
    										{0, 19, -8},

    									    {1,49,0},

    										{1,45,0, 1,65,0},

    										{1,25,0, 1,45,0, 1,72,0},

    										{1,20,0, 1,38,0, 1,56,0, 1,74,0},

    										{1,20,0, 1,36,-4, 1,56,0, 1,70,0},

    										{1,20,0, 1,33,0, 1,48,0, 1,70,0},

    										{1,28,0, 1,33,0, 1,50,0, 1,70,0},

    										{1,38,0, 1,67,0},

    										{1,50,0},
    										
                                        };

    /**
     * When the first field is 1, the third is always 2. When it is 0, the third is 0, except in
     * the first row, which has -30. The second field can be negative, as in -10.
     */
    public static final int[][] itemSpawns = {
    										{0,110,-30},
    										{0,70,0, 0,144,0},
    										{0,30,0, 1,107,2, 0,152,0},
    										{1,13,2, 0,63,0, 1,107,2, 1,135,2},
    										{1,0,2, 0,28,0, 1,30,2, 1,116,2, 1,145,2},
    										{1,0,2, 1,20,2, 0,63,0, 1,107,2, 0,127,0, 1,130,2},
    										{1,10,2, 0,50,0, 1,120,2},
    										{1,25,2, 0,163,0, 1,120,2},
    										{1,10,2, 1,135,2},
    										{1,5,2, 0,170,0, 1,135,2},
    										{1,-10,2, 1,150,2},
                                        };

    int pathCache[]; 

    int cosTable[];

}
