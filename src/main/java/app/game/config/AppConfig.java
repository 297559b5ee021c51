/*
 * Process-wide singleton of plain fields whose only logic is lazy creation in getInstance. Every
 * section starts as an empty object or list rather than null, so readers such as FeedManager and
 * AdEventReporter can dereference userInfo or an AdSlot before server data arrives. Until then
 * primitives read 0 or false. That keeps feed ads off (feedIsShow false) while leaving click caps
 * open (clickMax 0).
 */
package app.game.config;

import java.util.ArrayList;

/**
 * The user data the server last sent, filled section by section by ServerApi.fetchUserData.
 */
public class AppConfig {
    private static AppConfig instance;

    public int dayPot;
    /**
     * One AdSlot per ad type. AdEventReporter.isEnabled maps the names Banner, Feed, Interstitial,
     * RewardVideo and Splash onto these five fields.
     */
    public AdSlot adSlotBanner = new AdSlot();
    public AdSlot adSlotFeed = new AdSlot();
    public AdSlot adSlotInterstitial = new AdSlot();
    public AdSlot adSlotRewardVideo = new AdSlot();
    public AdSlot adSlotSplash = new AdSlot();
    public Lottery lottery = new Lottery();
    public int catvdCishuDay;
    public int kelingquPotDay;
    public double catvAmount;
    public ArrayList<AmountRecord> amountRecords = new ArrayList<>();
    public DayTask dayTask = new DayTask();
    public ArrayList<CashOutItem> cashOutItems = new ArrayList<>();
    public ArrayList<RedArchRecord> redArchRecords = new ArrayList<>();
    public ArrayList<CashCoupon> cashCoupons = new ArrayList<>();
    public ArrayList<WithdrawItem> withdrawItems = new ArrayList<>();
    public UserInfo userInfo = new UserInfo();

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Inner, non-static classes: each instance belongs to an AppConfig object, so outside code
     * must create one through an AppConfig instance.
     */
    public class AdSlot {
        public int clickCount;
        /**
         * Compared with clickCount in AdEventReporter.isEnabled. With clickMax 5, counts 0 to 4
         * allow the type and 5 refuses it; clickMax 0 turns the cap off.
         */
        public int clickMax;
        public String name;
        public String type;
    }

    public class Lottery {
        public int drawCount;
        public int randomRate;
    }

    public class AmountRecord {
        public String amount;
        public String bili;
        public String id;
    }

    public class DayTask {
        public int watchVideoAlready;
        public int watchVideoTotal;
        public boolean dayLogin;
        public boolean drawPlaygameCustomspass;
        public boolean drawWatchVideo;
        public int downloadAppAlready;
        public int downloadAppTotal;
        public int playgameCustomspassAlready;
        public int playgameCustomspassTotal;
    }

    public class CashOutItem {
        public String amount;
        public int redArch;
        public String status;
        public String id;
    }

    public class RedArchRecord {
        public String amount;
        public int count;
        public String dangwei;
        public int redArch;
        public boolean first;
    }

    public class CashCoupon {
        public String amount;
        public int count;
        public int redArch;
        public int lv;
        public String id;
    }

    public class WithdrawItem {
        public String remark;
        public String addtime;
        public String amount;
    }

    /**
     * Element type of userInfo.inviterChilds, one row each in InviterListAdapter, which treats
     * inviteTime as seconds.
     */
    public class InviterChild {
        public String name;
        public String header;
        public long inviteTime;
        public String cashOutTotal;
    }

    public class UserInfo {
        public String invitationCode;
        public String amount;
        public int dayRedArch;
        public String inviter;
        public String inviterAmount;
        public int redArch;
        public int savingPot;
        /**
         * Starts null, unlike UserSession.loginType, which starts empty. AdViewLoader.hasUserData
         * tests it for null, and isWechatBound compares it with "1".
         */
        public String loginType;
        public float walletCount;
        public int signIn;
        public int maxSignIn;
        public int maxInviter;
        public int dayUserCatvCount;
        public int maxAdcount;
        public int minimumWithdrawSum;
        public String nickName;
        public String header;
        public String inviterUrl;
        public String cashOutTotal;
        public String canCashOutTotal;
        public String alreadyCashOutTotal;
        /**
         * Starts as an empty list rather than null.
         */
        public ArrayList<InviterChild> inviterChilds = new ArrayList<>();
        public boolean rewardVideoIsShow;
        public boolean fullScreenInterstitialIsShow;
        /**
         * Read by FeedManager.loadAd: while false, no feed ad is requested.
         */
        public boolean feedIsShow;
        public boolean bannerIsShow;
        public boolean splashIsShow;
        public int splashOnAdShow;
        public int splashOnAdClicked;
        public int bannerOnAdShow;
        public int bannerOnAdClicked;
        public int feedOnAdShow;
        public int feedOnAdClicked;
        public int interstitialOnAdShow;
        public int interstitialOnAdClicked;
        public int rewardVideoOnAdShow;
        public int rewardVideoOnAdClicked;
    }
}
