/*
 * Exposes operations inherited from BaseMainActivity through public wrapper methods and, only when
 * isDebugMode() is true, a test screen whose buttons call those wrappers with fixed sample
 * arguments. Most wrappers branch on isDebugMode(). In debug mode they call the inherited method
 * directly on the calling thread. Otherwise they wrap the call in a Runnable posted through
 * UnityPlayer.currentActivity.runOnUiThread, so the work runs on the main thread and may finish
 * after the wrapper returns. getPlatform and getPlatformUserId always post, and onNewIntent only
 * logs. Several wrappers also store their argument in the inherited helpStr1 field before
 * dispatching.
 */
package com.ixnevio.gamecenter;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;
import com.ixnevio.gamecenter.DB.DatabaseManager;
import com.ixnevio.gamecenter.utl.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The inherited members isDebugMode, ctx, baseMainActivity and helpStr1, and every target method
 * these wrappers forward to, come from BaseMainActivity or its supertypes; this class itself
 * declares only the button fields.
 */
public class GameCenterActivity extends BaseMainActivity{

    /**
     * 界面中各个按钮
     */
    private Button dynamicupdate;
    /**
     * These button fields are assigned only inside the debug branch of onCreate, so outside debug
     * mode all of them stay null, and nothing else in the class reads them.
     */
    private Button serverBtn;
    private Button loginBtn;
    private Button quickLoginBtn;
    private Button accountCenterBtn;
    private Button paymentBtn;
    private Button updatedown;
    private Button udpPushButton;
    private Button dynamicupdatezip;
    private Button updatedownzip;
    private Button maintainNoticeButton;
    private Button enterGameBtn;

    /**
     * 入口
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first: Android requires an activity's onCreate to call through to super, and
        // this lets the base class's setup run before the test layout is built.
        super.onCreate(savedInstanceState);
        //测试模式下执行
        if(isDebugMode()){
            // The layout and every view id are looked up by resource name through ResourceUtils.
            // Each named button must exist in this layout, because a findViewById that finds no
            // view returns null and the setOnClickListener call right after it would throw.
            setContentView(ResourceUtils.getLayoutId(ctx, "ixnevio_z_game_center"));
            // 内更下载压缩包
            dynamicupdatezip = findViewById(ResourceUtils.getId(baseMainActivity, "dynamicupdatezip"));
            // Click handlers run on the main thread and call the public wrappers. Since
            // isDebugMode() is true here, each wrapper calls its inherited target synchronously
            // instead of posting it, so a handler returns only after the target's synchronous work
            // is done.
            dynamicupdatezip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDynamicUpdateZip("GameRes");
                }
            });
            updatedownzip = findViewById(ResourceUtils.getId(baseMainActivity, "updatedownzip"));
            updatedownzip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downDynamicUpdateZip();

                }
            });
            dynamicupdate = findViewById(ResourceUtils.getId(ctx, "dynamicupdate"));
            dynamicupdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDynamicUpdate("GameRes");
                }
            });
            updatedown = findViewById(ResourceUtils.getId(ctx, "updatedown"));
            updatedown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downDynamicUpdate();
                }
            });
            serverBtn = findViewById(ResourceUtils.getId(ctx, "server"));
            serverBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends sample role data before requesting the server list; in debug mode
                    // ykGameRoleInfo finishes its synchronous part before serverList starts.
                    gameRoleInfo("1111", "1111", "1111", "1111", "1111", "1111", "1111");
                    getServerList();                             
                }
            });
            loginBtn = findViewById(ResourceUtils.getId(ctx, "login"));
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountLogin("13");
                }
            });
            quickLoginBtn = findViewById(ResourceUtils.getId(ctx, "quickLogin"));
            quickLoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginServer("10004");
                }
            });
            accountCenterBtn = findViewById(ResourceUtils.getId(ctx, "accountcenter"));
            accountCenterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only obtains the DatabaseManager instance for ctx; the returned object is
                    // not kept.
                    DatabaseManager.getIntence(ctx);
                }
            });
            paymentBtn = findViewById(ResourceUtils.getId(ctx, "payment"));
            paymentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Three calls run synchronously here in a fixed order: role data first, then
                    // payBefore with sample values, then buy with a product id. Because buy does
                    // not post in debug mode, it leaves the helpStr1 field unchanged.
                    gameRoleInfo("100", "100", "3", "100", "100", "100", "100");
                    payBefore("100", "100", "10000","haha", "3", "1");
                    buy("400000600");
                }
            });
            enterGameBtn = findViewById(ResourceUtils.getId(ctx, "entergame"));
            enterGameBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitEvent("af","Logo");
                }
            });
            maintainNoticeButton = findViewById(ResourceUtils.getId(ctx,"maintainNotice"));
            maintainNoticeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ykPlayVedio("http://cdn.game.example/2016-07-01/15155.mp3");
                }
            });
            udpPushButton = findViewById(ResourceUtils.getId(ctx,"udppush"));
            udpPushButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only logs the device's Settings.Secure.ANDROID_ID under the tag
                    // BaseMainActivity; this handler does not call udpPush.
                    Log.d("BaseMainActivity",
                            Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID)
                    );
                }
            });
            findViewById(ResourceUtils.getId(ctx,"getCode")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getYinJinCode("0");
                }
            });

            findViewById(ResourceUtils.getId(ctx, "codeLogin")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    yingenCodeLogin("10000108","YOUR_CODE");
                }
            });

            findViewById(ResourceUtils.getId(ctx, "fbLogin")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    facebookLogin();
                }
            });

            findViewById(ResourceUtils.getId(ctx, "twitterlogin")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls checkUserCode with the same app id and code string that the codeLogin
                    // button passes to yingenCodeLogin.
                    checkUserCode("10000108","YOUR_CODE");
                }
            });

            findViewById(ResourceUtils.getId(ctx, "bindfb")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindFacebook();
                }
            });

            findViewById(ResourceUtils.getId(ctx, "twitterbind")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindTwitter();
                }
            });

            findViewById(ResourceUtils.getId(ctx, "fbshare")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                
                    // Calls cleanCache directly, the same target that clearUpdateCache reaches in
                    // debug mode.
                    cleanCache();
                }
            });

            findViewById(ResourceUtils.getId(ctx, "twittershare")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a new SimpleDateFormat on each click, using the default locale and
                    // time zone. The notification text is the fixed prefix followed by the current
                    // time, written as year, month and day with Chinese unit characters and then a
                    // 24-hour clock with seconds.
                    SimpleDateFormat sdd = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                    Date dd = new Date(System.currentTimeMillis());
                    pushNotification ("PendingIntent11 120"+sdd.format(dd),120,1);
                }
            });


        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Calls super first so the base class sees the intent; the two prints only log it.
        // getData() or getScheme() may be null, and string concatenation then prints the word
        // null. Without setIntent, getIntent() elsewhere still returns the intent that started the
        // activity.
        super.onNewIntent(intent);
        System.out.println("onNewIntent: " + intent.getData());
        System.out.println("onNewIntent: " + intent.getScheme());
    }

    /**
     * Dispatch pattern shared by the wrappers below. In debug mode openWebView runs at once on the
     * caller's thread. Otherwise it goes to runOnUiThread of UnityPlayer.currentActivity, which
     * runs it immediately if the caller is already on the main thread and queues it if not, so the
     * wrapper can return before the work starts. Arguments are final so the Runnable can capture
     * them, and each posted call keeps its own values. UnityPlayer.currentActivity must be
     * non-null on the posting path.
     */
    public void openURL(final String url) {
        if(isDebugMode()) {
            openWebView( url );
        }else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openWebView( url );
                }
            });
        }
    }

    public void openNoticeURL(final String url) {
        if(isDebugMode()) {
            OpenNoticeWindow( url );
        }else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OpenNoticeWindow( url );
                }
            });
        }
    }


    public void twitterShare(final String imageUrl, final String message, final boolean showResult) {
        if (isDebugMode()) {
            twShare(imageUrl, message, showResult);
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    twShare(imageUrl, message, showResult);
                }
            });
        }
    }

    /**
     * Overrides the base class's facebookShare, so any base-class code that calls facebookShare
     * also goes through this debug-or-post dispatch before reaching fbShare.
     */
    @Override
    public void facebookShare(final String imageUrl, final String message, final boolean showResult) {
        if (isDebugMode()) {
            fbShare(imageUrl, message, showResult);
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fbShare(imageUrl, message, showResult);
                }
            });
        }
    }

    public void getDynamicUpdateZip(final String updatepathType) {
        if (isDebugMode()) {
            dynamicUpdateZip(updatepathType);
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dynamicUpdateZip(updatepathType);
                }
            });
        }
    }

    public void downDynamicUpdateZip() {
        if (isDebugMode()) {
            updateFilesZip();
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFilesZip();
                }
            });
        }
   }

    /**
     * Adds a second dispatch layer. Outside debug mode, the posted Runnable calls facebookShare,
     * which checks isDebugMode() again and calls runOnUiThread from the main thread; runOnUiThread
     * then executes fbShare immediately inside the first Runnable. In debug mode both layers call
     * straight through.
     */
    public void sharePlatform_FB(final String  imgUrl,final String msg,final boolean showResult ){
        if (isDebugMode()) {
            facebookShare(imgUrl,msg,showResult);
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    facebookShare(imgUrl,msg,showResult);
                }
            });
        }
    }


    /**
     * 账号登录接口，type 参数未使用
     * @param type
     */
    public void loginEx(String helpStr1,int type) {
        // The value is also kept in the helpStr1 field, but the posted runnable uses the parameter,
        // so a later call to loginEx, loginServer, login or buy before it runs leaves it alone.
        this.helpStr1 = helpStr1;
        if (isDebugMode()) {
            accountLogin(this.helpStr1);
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    accountLogin(helpStr1);
                }
            });
        }
    }

    /**
     * 登录服务器接口
     */
    public void loginServer(String helpStr1) {
        // Like loginEx, the posted call uses its own parameter, not the shared field.
        this.helpStr1 = helpStr1;
        if (isDebugMode()) {
            accountLoginServer(this.helpStr1);
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    accountLoginServer(helpStr1);
                }
            });
        }
    }

    /**
     * 支持info更新接口，更新基本信息
     */
    public void updateInfo() {
        if (isDebugMode()) {
            updateInfoBasic();
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateInfoBasic();
                }
            });
        }
    }

    /**
     * 登录接口
     * */
    public void login(String helpStr1) {
        // Like loginEx, here for quickLogin.
        this.helpStr1 = helpStr1;
        if (isDebugMode()) {
            quickLogin(this.helpStr1);
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    quickLogin(helpStr1);
                }
            });
        }
    }   
    
    /**
     * 切换帐号
     */
    public void loginout() {
        if (isDebugMode()) {
             loginChange();
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginChange();
                }
            });
        }
    }

    /**
     * 判断登录状态
     */
    public void isLogin() {
        if (isDebugMode()) {
            // Returns nothing: whatever checkLoginStatus produces is not passed back through this
            // method, and outside debug mode checkLoginStatus has not necessarily run by the time
            // isLogin returns.
            checkLoginStatus();
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkLoginStatus();
                }
            });
        }
    }


    /**
     * 获取服务器列表接口
     */
    public void getServerList() {
        if (isDebugMode()) {
            serverList();
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    serverList();
                }
            });
        }
    }

    /**
     * 做次更新接口
     */
    public void getDynamicUpdate(final String updatepathType) {
        if (isDebugMode()) {
            // The query and the download are separate wrappers, and nothing here checks that
            // getDynamicUpdate ran before downDynamicUpdate. The same holds for the zip pair,
            // getDynamicUpdateZip and downDynamicUpdateZip.
            dynamicUpdate(updatepathType);
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dynamicUpdate(updatepathType);
                }
            });
        }
    }
    public void downDynamicUpdate() {
        if (isDebugMode()) {
            updateFiles();
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFiles();
                }
            });
        }
    }

    /**
     * 购买商品接口
     */
    public void buy(final String helpStr1) {
        // Unlike loginEx, this method writes the helpStr1 field only on the posting branch; in
        // debug mode the field keeps whatever value an earlier call stored.
        if (isDebugMode()) {
            buyCommodityById(helpStr1);
        } else {
            this.helpStr1 = helpStr1;
            UnityPlayer.currentActivity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    buyCommodityById(helpStr1);
                }
            });
        }

    }

    /**
     * 购买商品接口,带跟透参数接口
     */
    public void buy_pro(final String id, final String extr) {
        // As in buy, the arguments are captured as finals, so each posted call keeps its own id
        // and extra value.
        if (isDebugMode()) {
            buyCommodityById_pro(id,extr);
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    buyCommodityById_pro(id,extr);
                }
            });
        }
    }

    /**
     * 进入社区接口
     */
    public void enterSocial() {
        if (isDebugMode()) {
            showSocial();
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSocial();
                }
            });
        }

    }

    /**
     * 获取平台接口
     */
    public void getPlatform() {
        // Has no debug branch: platform() is always posted, and UnityPlayer.currentActivity is
        // dereferenced even in debug mode. When called from the main thread, runOnUiThread still
        // runs platform() before this method returns.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                platform();
            }

        });
    }

    /**
     * 获取平台用户名和id接口
     */
    public void getPlatformUserId() {
        // Same as getPlatform: the call is always posted, with no debug branch.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platformUserId();
            }
        });

    }

    /**
     * 获取道具列表信息接口
     */
    public void getGoodsList() {
        if (isDebugMode()) {
            getShopPropsList();
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    // The GameCenterActivity.this qualifier resolves to the same method the
                    // unqualified call would reach, since Runnable declares no getShopPropsList.
                    GameCenterActivity.this.getShopPropsList();
                }
            });
        }

    }
    public void getGoodsList_pro() {
        if (isDebugMode()) {
            getShopPropsList_pro();
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    GameCenterActivity.this.getShopPropsList_pro();
                }
            });
        }

    }


    /**
     * 渠道退出接口
     */
    public void exit() {
        if (isDebugMode()) {
            exitPlatform();
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    exitPlatform();
                }
            });
        }

    }

    /**
     * 进入游戏
     */
    public void enterGame(final String roleId, final String roleName, final String roleLevel, final String serverId,
            final String serverName, final String vipLevel) {
        // Here and in createRole the argument order is role id, role name, role level, server id,
        // server name, VIP level. gameRoleInfo starts with the server fields instead, so callers
        // must match each method's own order.
        if (isDebugMode()) {
            ykEnterGame(roleId, roleName, roleLevel, serverId, serverName, vipLevel);
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ykEnterGame(roleId, roleName, roleLevel, serverId, serverName, vipLevel);
                }
            });
        }
    }

    /**
     * 升级
     */
    public void levelUp( String level) {
        if (isDebugMode()) {
            // level is not declared final but is never reassigned, so it is effectively final and
            // the Runnable may capture it; assigning to it anywhere in this method would break
            // compilation.
            ykLevelUp(level);
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ykLevelUp(level);
                }
            });
        }
    }

    /**
     * 创建角色
     */
    public void createRole(final String roleId, final String roleName, final String roleLevel, final String serverId,
            final String serverName, final String vipLevel) {
        if (isDebugMode()) {
            ykCreateRole(roleId, roleName, roleLevel, serverId, serverName, vipLevel);
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ykCreateRole(roleId, roleName, roleLevel, serverId, serverName, vipLevel);
                }
            });
        }

    }

    /**
     * 游戏内分享
     * @param  shareType
     * @param image
     * @param message
     */
    public void sharePlatform(final int shareType,String image, String message) {
        if (isDebugMode()) {
            // The first parameter, shareType, is passed to mShare last, after image and message;
            // image and message are captured as effectively final.
            mShare(image,message,shareType);
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    mShare(image,message,shareType);
                }
            });
        }

    }

    /**
     * 角色信息接口
     */
    public void gameRoleInfo(final String serverId, final String serverName, final String roleId,
            final String roleName, final String roleLevel, final String vipLevel, final String role_createTime) {
        // Prints to standard output on every call, in both modes, before dispatching. The seven
        // strings are forwarded unchanged, with role_createTime last.
        System.out.println("enter gameRoleInfo");
        if (isDebugMode()) {
            ykGameRoleInfo(serverId, serverName, roleId, roleName, roleLevel, vipLevel, role_createTime);
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ykGameRoleInfo(serverId, serverName, roleId, roleName, roleLevel, vipLevel, role_createTime);
                }
            });
        }

    }

    /**
     * 支付角色信息接口
     * @param price
     */

    public void payGameRoleInfo(final String price,final String propline,final String extra) {

        // Also prints on every call before dispatching; price, propline and extra reach
        // ykPayGameRoleInfo in the same order.
        System.out.println("enter payGameRoleInfo");
        if (isDebugMode()) {
            ykPayGameRoleInfo(price,propline,extra);
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ykPayGameRoleInfo(price,propline,extra);
                }
            });
        }

    }



    public void startGame(){
    }


    public void gameStepInfo(final String step){

        if (isDebugMode()) {
            // gameStepInfo and gameStepInfoFlag reach two overloads of stepInfo, taking one and
            // two string arguments; the argument count fixes at compile time which overload runs.
            stepInfo(step);
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stepInfo(step);
                }
            });
        }

    }

    public void gameStepInfoFlag(final String step,final String isMainStep){

        if (isDebugMode()) {
            stepInfo(step,isMainStep);
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stepInfo(step,isMainStep);
                }
            });
        }

    }

    /**
     * 维护公告接口
     */
    public void getMaintainNotice() {
        if (isDebugMode()) {
            maintainNotice();
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    maintainNotice();
                }
            });
        }

    }


    /**
     * 复制到剪切板接口
     * */

    public void setClipboard(final String content){
        if(isDebugMode()){
            clipoboard(content);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clipoboard(content);

                }
            });
        }

    }

    /**
     * 开始录像
     */
    public void startRecordVedio(final String vedioDir,String vediotype,String downConfigStr ){
        if (isDebugMode()) {
            ykStartVedio(vedioDir,vediotype,downConfigStr);
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ykStartVedio(vedioDir,vediotype,downConfigStr);
                }
            });
        }
    }

    /**
     * 结束录像
     */
    public void stopRecordVedio(){
        if (isDebugMode()) {
            ykStopVedio();
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ykStopVedio();
                }
            });
        }
    }

    /**
     * 播放录像
     */
    public void playVedio(final String vedioUrl){
        if (isDebugMode()) {
            ykPlayVedio(vedioUrl);
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ykPlayVedio(vedioUrl);
                }
            });
        }

    }

    /**
     * 查看电量
     */

    public void getBattery(){

        if (isDebugMode()) {
            // As with isLogin, nothing comes back through getBattery; any outcome is left to
            // getCurrBattery.
            getCurrBattery();
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getCurrBattery();
                }
            });
        }

    }

    /**
     * 推送接口
     * */
    public void udpPush(final String serverip,final String serverport,final String userid){
        if(isDebugMode()){
            // The ip, port and user id strings are forwarded unparsed; any conversion or checking
            // is left to startudppush.
            startudppush(serverip,serverport,userid);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startudppush(serverip,serverport,userid);
                }
            });
        }
    }




    /**
     * 退出游戏
     */
    public void showExit(){
        if(isDebugMode()){
            showExitGame();
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showExitGame();
                }
            });
        }
    }

    /**
     * 获取可用内存
     */
    public void getMemory(){

        if(isDebugMode()){
            getIxnevioMemory();
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getIxnevioMemory();
                }
            });
        }

    }

    /**
     * 重启接口
     */
    public void restartApplication() {

        if(isDebugMode()){
            yk_restartApplication();
        }else{

            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    yk_restartApplication();
                }
            });

        }

    }


        /**
         *  打开 Discord 或 Line 链接
         * */
        public void OpenDiscordAndLine(final String  urlstr ){

            if(isDebugMode()){
                // Java is case-sensitive, so this public OpenDiscordAndLine and the inherited
                // openDiscordAndLine it calls are distinct methods, and the call does not recurse.
                openDiscordAndLine(urlstr);
            }else{
                UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        openDiscordAndLine(urlstr);
                    }
                });
            }
        }

        public void clearUpdateCache(){
        // Prints a trace line on every call, in both modes, before dispatching.
        System.out.println("进入clearUpdateCache.....");
            if(isDebugMode()){
                cleanCache();
            }else{
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cleanCache();
                    }
                });
            }
        }

    /**
     * 验证密钥
     * @param appId
     * @param codeString
     */

    public void checkUserCode(final String appId,final String codeString){

        System.out.println("进入clearUpdateCache.....");
        if(isDebugMode()){
            ykCheckUserCode(appId,codeString);
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ykCheckUserCode(appId,codeString);
                }
            });
        }

    }


    }
