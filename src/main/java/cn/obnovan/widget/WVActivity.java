/*
 * Shows one article page in a WebView and lets the user add or remove it from their favourites and
 * share it. Favourites are kept in the "MyFavorArticle" relation on the signed-in user's AVObject,
 * which is held in MApplication.mAvObject_userinfo; a null value there means no user is signed in.
 * getIsFavor sets the isFavor flag and the star icon once, from onCreate. After that, only the
 * successful save callbacks of setFavor and removeFavor change them. The favour click reads
 * isFavor to choose which of the two to run. Sharing goes through a bottom dialog with four
 * ShareSDK platforms.
 */
package cn.obnovan.widget;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.obnovan.R;
import cn.obnovan.app.MApplication;
import cn.obnovan.utils.CommonUtils;
import cn.obnovan.utils.DensityUtil;
import cn.obnovan.view.enter.BaseActivity;
import cn.obnovan.view.enter.LoginActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;

import java.util.HashMap;
import java.util.List;

public class WVActivity extends BaseActivity {

    private ImageView mBackIv;
    private ImageView mShareIv;
    private WebView mWV;

    /**
     * Read from the "ARTICLE_ID" extra. It names both the page URL and the objectId used in every
     * favour query.
     */
    private String articleId;
    /**
     * title, title_sub and img feed only the share paths; onCreate turns a missing extra into "".
     */
    private String title;
    private String title_sub;
    private String img;

    private ImageView mFavorIv;
    /**
     * Stays false until getIsFavor's callback confirms a match, so a tap before that callback
     * arrives always runs setFavor.
     */
    private boolean isFavor = false;
    /**
     * Set by setFavor and removeFavor and read inside their callbacks; the add or remove it holds
     * is sent to the server only by the user object's save that follows.
     */
    AVRelation<AVObject> aVRelation;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_web);
        mBackIv = (ImageView) findViewById(R.id.title_back_iv);
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mFavorIv = (ImageView) findViewById(R.id.title_favor_iv);

        // A signed-in user toggles the favour state according to isFavor. Anyone else is sent to
        // LoginActivity, and the favour state is left as it is.
        mFavorIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MApplication.mAvObject_userinfo != null) {
                    if (isFavor) {
                        removeFavor();
                    } else {
                        setFavor();
                    }
                } else {
                    Intent intent = new Intent(WVActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        mShareIv = (ImageView) findViewById(R.id.title_share_iv);

        mShareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share dialog gets the same page URL that the WebView loads, built from
                // articleId.
                showDialog(title, title_sub, img, CommonUtils.pageUrl(articleId));
            }
        });
        mWV = (WebView) findViewById(R.id.raw_wv);
        mWV.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // JavaScript and DOM storage are turned on so the page's scripts can run and keep local
        // state.
        mWV.getSettings().setJavaScriptEnabled(true);
        mWV.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Wide viewport together with overview mode zooms the page out to fit the screen width.
        mWV.getSettings().setUseWideViewPort(true);
        mWV.getSettings().setLoadWithOverviewMode(true);
        mWV.getSettings().setDomStorageEnabled(true);
        mWV.getSettings().setAppCacheEnabled(true);
        mWV.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Adds " meetyou/1.1" to the default user agent, so every request from this view carries
        // that token for the page or server to detect.
        String ua = mWV.getSettings().getUserAgentString();
        mWV.getSettings().setUserAgentString(ua + " meetyou/" + "1.1");
        Intent mIntent = getIntent();
        // Unlike the three extras below, a missing id gets no "" fallback and stays null.
        articleId = mIntent.getStringExtra("ARTICLE_ID");
        // Defaulting to "" matters for the Weibo share, which joins these strings, where a null
        // would otherwise show up as the text "null".
        title = mIntent.getStringExtra("ARTICLE_TITLE") == null ? "" : mIntent
                .getStringExtra("ARTICLE_TITLE");
        title_sub = mIntent.getStringExtra("ARTICLE_TITLE_SUB") == null ? "" : mIntent
                .getStringExtra("ARTICLE_TITLE_SUB");
        img = mIntent.getStringExtra("ARTICLE_IMG") == null ? "" : mIntent
                .getStringExtra("ARTICLE_IMG");

        mWV.loadUrl(CommonUtils.pageUrl(articleId));

        // This must run after articleId is read, because the query filters on it.
        getIsFavor();//判断是否已收藏
    }

    /**
     * Queries the user's relation itself, filtered by objectId, so a non-empty result means the
     * article is already a favourite. On an error nothing changes: the icon keeps its layout image
     * and isFavor stays false. With no signed-in user, no query is made.
     */
    private void getIsFavor() {
        if (MApplication.mAvObject_userinfo != null) {
            AVRelation<AVObject> aVRelation = MApplication.mAvObject_userinfo.getRelation("MyFavorArticle");
            AVQuery<AVObject> query = aVRelation.getQuery();
            query.whereEqualTo("objectId", articleId);
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (e == null) {
                        if (list != null && list.size() > 0) {
                            mFavorIv.setImageResource(R.drawable.articlefavedwithshadow);
                            isFavor = true;
                        } else {
                            mFavorIv.setImageResource(R.drawable.articlefavwithshadow);
                            isFavor = false;
                        }
                    }
                }
            });
        }
    }

    /**
     * The Article object has to be fetched by objectId first, because the relation needs an
     * AVObject instance to add. Only the first match is used. If no article is found, or the query
     * or save fails, nothing changes and the user sees no message.
     */
    private void setFavor() {
        if (MApplication.mAvObject_userinfo != null) {
            aVRelation = MApplication.mAvObject_userinfo.getRelation("MyFavorArticle");
            AVQuery<AVObject> query = new AVQuery<AVObject>("Article");
            query.whereEqualTo("objectId", articleId);
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (e == null) {
                        if (list != null && list.size() > 0) {
                            aVRelation.add(list.get(0));
                            // Saving the user object is what writes the changed relation. The icon
                            // and flag change only after the save succeeds, so they never run
                            // ahead of the server.
                            MApplication.mAvObject_userinfo.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        mFavorIv.setImageResource(R.drawable.articlefavedwithshadow);
                                        isFavor = true;
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Mirrors setFavor: fetch the Article by objectId, remove the first match from the relation,
     * then save the user. The icon and flag go back to "not favoured" only when the save succeeds.
     */
    private void removeFavor() {
        if (MApplication.mAvObject_userinfo != null) {
            aVRelation = MApplication.mAvObject_userinfo.getRelation("MyFavorArticle");
            AVQuery<AVObject> query = new AVQuery<AVObject>("Article");
            query.whereEqualTo("objectId", articleId);
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (e == null) {
                        if (list != null && list.size() > 0) {
                            aVRelation.remove(list.get(0));
                            MApplication.mAvObject_userinfo.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        mFavorIv.setImageResource(R.drawable.articlefavwithshadow);
                                        isFavor = false;
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds a OnekeyShare request with the same title, text, image and link as the custom dialog.
     * It uses the classic theme in dialog mode and turns off client single sign-on during
     * authorization.
     */
    private void showShare(String title, String title_sub, String img, String url) {

        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title);
        oks.setText(title_sub);
        oks.setImageUrl(img);
        oks.setUrl(url);
        oks.setTitleUrl(url); // 标题的超链接

        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        // 启动分享GUI
        oks.show(this);
    }


    //自定义分享Dialog
    private void showDialog(final String title, final String title_sub, final String img, final String url) {
        // The dialog content is forced to at least the full display width.
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
        v.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth());
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(v);
        Window window = dialog.getWindow();
        // The window sits at the bottom of the screen with the mystyle animation. It is 240 dip
        // high and as wide as DensityUtil.getWidthPixels reports. A transparent window background
        // leaves only the inflated layout visible.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        WindowManager.LayoutParams windowparams = window.getAttributes();
        Rect rect = new Rect();
        View view = window.getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        windowparams.height = DensityUtil.dip2px(this, 240);
        windowparams.width = DensityUtil.getWidthPixels(this);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The edited attributes only take effect once they are written back here.
        window.setAttributes(windowparams);
        ImageView weibo = (ImageView) v.findViewById(R.id.weibo);
        weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Weibo gets a single text line instead of separate fields: title, one space,
                // subtitle, two spaces, then the URL. For example, "A", "B" and "u" give "A B  u".
                // The image is passed separately.
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setText(title + " " + title_sub + "  " + url);
                sp.setImageUrl(img);
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                weibo.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        // Each platform's listener reports the result with a toast: failure (also
                        // logged), success or cancel.
                        new MyToast(WVActivity.this).showinfo("分享失败");
                        Log.e("error", throwable.getMessage());
                    }

                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        new MyToast(WVActivity.this).showinfo("分享成功");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        new MyToast(WVActivity.this).showinfo("分享取消");
                    }
                });
                // The dialog is dismissed right after share() is called, without waiting for the
                // outcome; the outcome arrives later through the listener.
                weibo.share(sp);
                dialog.dismiss();
            }
        });
        ImageView qq = (ImageView) v.findViewById(R.id.qq);
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QQ receives the title, subtitle, image and the URL as both the link and the
                // title link.
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(title);
                sp.setText(title_sub);
                sp.setImageUrl(img);
                sp.setUrl(url);
                sp.setTitleUrl(url);
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        new MyToast(WVActivity.this).showinfo("分享失败");
                        Log.e("error", throwable.getMessage());
                    }

                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        new MyToast(WVActivity.this).showinfo("分享成功");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        new MyToast(WVActivity.this).showinfo("分享取消");
                    }
                });
                qq.share(sp);
                dialog.dismiss();
            }
        });
        ImageView weixin = (ImageView) v.findViewById(R.id.weixin);
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform.ShareParams sp = new Platform.ShareParams();
                // SHARE_WEBPAGE makes WeChat post a link card built from the title, text, image
                // and URL.
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(title);
                sp.setText(title_sub);
                sp.setImageUrl(img);
                sp.setUrl(url);
                sp.setTitleUrl(url);
                // The "weixin" button posts to WeChat Moments.
                Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
                weixin.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        new MyToast(WVActivity.this).showinfo("分享失败");
                        Log.e("error", throwable.getMessage());
                    }

                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        new MyToast(WVActivity.this).showinfo("分享成功");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        new MyToast(WVActivity.this).showinfo("分享取消");
                    }
                });
                weixin.share(sp);
                dialog.dismiss();
            }
        });
        ImageView mm = (ImageView) v.findViewById(R.id.mm);
        mm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(title);
                sp.setText(title_sub);
                sp.setImageUrl(img);
                sp.setUrl(url);
                sp.setTitleUrl(url);
                // The "mm" button uses the same parameters but sends to a WeChat chat
                // (Wechat.NAME) instead of Moments.
                Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
                weixin.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        new MyToast(WVActivity.this).showinfo("分享失败");
                        Log.e("error", throwable.getMessage());
                    }

                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        new MyToast(WVActivity.this).showinfo("分享成功");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        new MyToast(WVActivity.this).showinfo("分享取消");
                    }
                });
                weixin.share(sp);
                dialog.dismiss();
            }
        });
        // Every button's listener is attached before the dialog is shown.
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown so its resources are
        // released.
        mWV.destroy();
        super.onDestroy();
    }


}
