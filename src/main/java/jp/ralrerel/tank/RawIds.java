package jp.ralrerel.tank;

/**
 * Resource ids returned by ResourceIdLookup: stageData1 to stageData6 for "001.bin" to "006.bin",
 * plus the two .mld sounds; soundEffect1 to soundEffect9 are the effects loadSound loads.
 */
public abstract class RawIds {
    public static int hitSound = 2131492870;
    public static int mainMusic = 2131492871;
    public static int soundEffect1 = 2131492872;
    public static int soundEffect2 = 2131492873;
    public static int soundEffect3 = 2131492874;
    public static int soundEffect4 = 2131492875;
    public static int soundEffect5 = 2131492876;
    public static int soundEffect6 = 2131492877;
    public static int soundEffect7 = 2131492878;
    public static int soundEffect8 = 2131492879;
    public static int soundEffect9 = 2131492880;
    public static int stageData1 = 2131492864;
    public static int stageData2 = 2131492865;
    public static int stageData3 = 2131492866;
    public static int stageData4 = 2131492867;
    public static int stageData5 = 2131492868;
    public static int stageData6 = 2131492869;
}
