/*
 * Custom widget hosting the yuanfen card stack together with its love, pass, previous, next and
 * center-greet controls. initView creates the presenter first, builds the layout and then the
 * CardView with an empty adapter. Each user list that arrives through showUsers replaces that
 * adapter. Loading, error and hint messages are forwarded to a YuanfenMessageView supplied through
 * setWidgetView, which must be set before any data request or message. currentIndex tracks the
 * card in front; list lookups wrap it with modulo the list size. Buttons are disabled while a card
 * move runs and re-enabled by w() or showUsers.
 */
package com.app.yuanfen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.activity.base.BasePresenter;
import com.app.controller.AppManager;
import com.app.model.UserSession;
import com.app.model.protocol.UsersP;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.res.R;
import com.app.ui.BaseWidget;
import com.app.ui.IView;
import com.app.util.DebugConfig;
import com.app.yuanfen.util.DisplayUtil;
import com.chiemy.cardview.view.CardView;

@SuppressLint("NewApi")
public class YuanfenWidget extends BaseWidget implements View.OnClickListener,
        YuanfenView, CardView.b_2 {
    /**
     * Receives every forwarded message and loading call; it stays null until setWidgetView runs.
     */
    private YuanfenMessageView messageView = null;
    private YuanfenPresenter presenter = null;
    private ProgressBar progressBar = null;

    private CardView cardView = null;
    private YuanfenCardAdapter cardAdapter;
    private ImageView animView;
    ImageView loveView;
    ImageView passView;
    private ImageView loveBtn, passBtn, centerGreetBtn;
    private TextView preCardText;
    private TextView nextCardText;
    private Animation enterAnimation;
    /**
     * Set through setWhetherBtnClick and consumed by showHint. It decides whether a greet hint
     * plays the greet animation, and is cleared after each hint.
     */
    private boolean btnClicked;

    public YuanfenWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public YuanfenWidget(Context context) {
        super(context);

    }

    public YuanfenWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * When true, love and next-card taps are refused with the upload-avatar dialog for users whose
     * detail reports no avatar.
     */
    private boolean openMatchGirl = false;
    /**
     * When true, a(View) greets the user whose uid is tagged on the card's avatar.
     */
    private boolean openRightGreet = false;
    /**
     * When true, triggerNext clicks the next-card control after a greet reply.
     */
    private boolean openGreetRight = false;

    public void setOpenRightGreet(boolean openRightGreet) {
        this.openRightGreet = openRightGreet;
    }

    public void setOpenGreetRight(boolean openGreetRight) {
        this.openGreetRight = openGreetRight;
    }

    private void initCardView() {
        cardView = this.findViewById(R.id.cardView1);
        // The widget's context must be an Activity, or this cast throws.
        cardView.setCtx((Activity) getContext());
        cardView.setOnCardClickListener(this);
        // 19 dp is converted to pixels for the current screen density before it is passed as the
        // item spacing.
        cardView.setItemSpace(DisplayUtil.dip2px(getContext(), 19.0F));
        // The adapter starts empty; showUsers later swaps in one built around the loaded list.
        cardAdapter = new YuanfenCardAdapter(getContext(), cardView, presenter);
        cardView.setAdapter(cardAdapter);
        // All five controls start clickable.
        setBtnClickable(true);
    }

    /**
     * Waits 666 ms off the UI thread so the greet animation can play, then finishes the card step
     * on the UI thread.
     */
    private class GreetAnimTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(666);
            } catch (InterruptedException e) {
                // An interrupt only logs the trace; onPostExecute still runs and hides the
                // animation view.
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            cardView.b(true);
            animView.setVisibility(View.GONE);
            cardView.a = false;
            super.onPostExecute(result);
        }

    }

    private void startGreetAnimation() {
        // The animation view is shown and animated here, then hidden about 666 ms later by
        // GreetAnimTask.
        animView.setVisibility(View.VISIBLE);
        animView.startAnimation(enterAnimation);
        new GreetAnimTask().execute();

    }

    @Override
    public void onPause() {
        super.onPause();
        // t() hides both overlay icons on the current card and restores the normal button images,
        // so no pressed state survives the pause.
        t();
    }

    @Override
    protected void initView() {
        // The presenter must exist before initCardView, because the adapter constructor reads
        // presenter.getIView().
        getPresenter();
        setLayout(R.layout.yuanfen_card_widget);
        progressBar = findViewById(R.id.pgb_wait);
        animView = findViewById(R.id.imgView_anime);
        enterAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.transition_in);

        loveBtn = findViewById(R.id.imageView_main_love_btn);
        passBtn = findViewById(R.id.imageView_main_pass_btn);

        centerGreetBtn = findViewById(R.id.imageView_cente_greet);

        preCardText = findViewById(R.id.txt_main_back_precard);
        nextCardText = findViewById(R.id.txt_main_back_nextcard);
        initCardView();

    }

    @Override
    protected void addListeners() {
        loveBtn.setOnClickListener(this);
        passBtn.setOnClickListener(this);
        preCardText.setOnClickListener(this);
        nextCardText.setOnClickListener(this);
        centerGreetBtn.setOnClickListener(this);

        // The touch listeners only swap between pressed and normal drawables. Returning false
        // leaves the event unconsumed, so onClick still receives the tap.
        loveBtn.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        loveBtn.setImageResource(R.drawable.love_btn_press);
                        break;
                    case MotionEvent.ACTION_UP:
                        loveBtn.setImageResource(R.drawable.love_btn);
                        break;
                }
                return false;
            }
        });
        passBtn.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        passBtn.setImageResource(R.drawable.pass_btn_press);
                        break;
                    case MotionEvent.ACTION_UP:
                        passBtn.setImageResource(R.drawable.pass_btn);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public BasePresenter getPresenter() {
        if (presenter == null)
            presenter = new YuanfenPresenter(this);
        return presenter;

    }

    @Override
    protected void loadData() {
        // Shows the progress bar and then forwards the start to messageView.
        startRequestData();
    }

    @Override
    public void setWidgetView(IView iview) {
        messageView = (YuanfenMessageView) iview;
    }

    @Override
    public void requestDataFail() {
        // Each forwarded failure or toast also hides the progress bar.
        messageView.requestDataFail();
        hideLoading();
    }

    @Override
    public void netUnable() {
        messageView.netUnable();
        hideLoading();
    }

    @Override
    public void showToast(String msg) {
        messageView.showToast(msg);
        hideLoading();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending refresh flag causes a reload and is cleared afterwards. A reload also happens
        // whenever no successful list has been cached yet.
        if (UserSession.getInstance().isNeedRefresh()) {
            presenter.reloadUsers();
            UserSession.getInstance().setNeedRefresh(false);
        }
        if (presenter.getCachedUsers() == null)
            presenter.reloadUsers();

    }

    @Override
    public void requestDataFinish() {
        hideLoading();

    }

    @Override
    public void startRequestData() {
        showLoading();
        messageView.startRequestData();
    }

    public void hideLoading() {
        // The visibility is set only when it actually changes, but requestDataFinish is always
        // forwarded.
        if (progressBar.getVisibility() != View.GONE)
            progressBar.setVisibility(View.GONE);
        messageView.requestDataFinish();
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showHint(String msg) {
        messageView.showHint(msg);

        // A greet reply that follows a button-initiated greet plays the animation; otherwise only
        // cardView.a is reset. Either way the flag is cleared, so one flag covers one reply.
        if (btnClicked) {
            startGreetAnimation();
        } else
            cardView.a = false;
        btnClicked = false;
    }

    @Override
    public void showRetry(String msg) {
        btnClicked = false;
        if (btnClicked) {
            startGreetAnimation();
        } else {
            messageView.showHint(msg);
            cardView.a = false;
        }
        btnClicked = false;
    }

    @Override
    public void showMessage(String msg) {
        messageView.showMessage(msg);
        cardView.a();
        cardView.a = false;

    }

    public void greetUser(String uid) {
        // A null uid sends nothing.
        if (uid != null)
            presenter.sendGreet(uid);
    }

    // 向当前卡片的用户打招呼
    public void greetCurrentUser() {
        // The index wraps over the list. For example, with 5 users and currentIndex 7, user 2 is
        // greeted.
        UserSimpleB user = cardAdapter
                .a()
                .get(currentIndex % cardAdapter.a().size());
        presenter.sendGreet(user.getUid());
    }

    @Override
    public void showUsers(UsersP usersP) {
        if (cardView != null && cardAdapter != null) {
            // A new adapter replaces the old one for each list; this branch is skipped only if
            // initView has not yet built the card view and adapter.
            cardAdapter = new YuanfenCardAdapter(getContext(),
                    usersP.getList(), cardView, presenter);
            // The left title comes from the first user's province.
            setLeftTitle(usersP.getList().get(0).getProvince());
            cardView.setAdapter(cardAdapter);
            // Only the first card gets its greet icon set here; u() and v() update it on later
            // moves.
            if (currentIndex == 0) {
                if (presenter.hasGreeted(cardAdapter.a().get(
                        currentIndex).getUid()))
                    centerGreetBtn.setImageResource(R.drawable.yf_image_center_greet);
                else {
                    centerGreetBtn
                            .setImageResource(R.drawable.yf_image_center_nogreet);
                }
            }

            cardView.setCanMove(true);

            // This re-enables the controls that q() left unclickable while the list was reloading.
            setBtnClickable(true);
        } else {
            if (DebugConfig.DEBUG)
                Log.e("XX", "getDataSuccess:adapter为null");
        }

        // Runs on both branches, so the progress bar never stays up after a list reply.
        hideLoading();
    }

    @Override
    public void showError(String error_reason) {
        // Only the progress bar is hidden; error_reason is not displayed.
        hideLoading();
    }

    @Override
    public void a(View view, int position) {
        // The position argument is ignored; the current card is found from currentIndex modulo the
        // list size, as in greetCurrentUser.
        presenter.openUserDetails(cardAdapter.a().get(
                currentIndex % cardAdapter.a().size()).getUid());
    }

    @Override
    public void q() {
        // Sends the cached list back with the request and restarts the index at 0. Love and pass
        // stay unclickable until showUsers calls setBtnClickable(true).
        presenter.reloadCachedUsers();
        currentIndex = 0;
        cardAdapter.b();
        loveBtn.setClickable(false);
        passBtn.setClickable(false);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The widget neither consumes nor intercepts touches, so they reach the card view and
        // buttons inside it.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void a(View v) {
        if (v != null) {
            ImageView avatar = v.findViewById(R.id.imgView_avatar);
            if (avatar != null) {
                // The uid comes from the tag that YuanfenCardAdapter sets on the avatar when
                // binding the card.
                String uid = (String) avatar.getTag();
                if (openRightGreet) {
                    this.greetUser(uid);
                }
            }

        }
    }

    public void setWhetherBtnClick(boolean btnClick) {
        btnClicked = btnClick;
    }

    private void setCardButtonVisibility(int left, int right) {
        // The view comes from cardAdapter.a(currentIndex); its tag is the CardHolder set by the
        // adapter. When no view is returned, nothing changes.
        View v = cardAdapter.a(currentIndex);
        if (v != null) {
            YuanfenCardAdapter.CardHolder vh = (YuanfenCardAdapter.CardHolder) v.getTag();
            loveView = vh.getLoveIcon();
            passView = vh.getPassIcon();
            loveView.setVisibility(left);
            passView.setVisibility(right);
        }

    }

    @Override
    public boolean r() {
        // Shows only the love overlay and presses the love button image; s() below is the mirror
        // for pass, and t() clears both.
        setCardButtonVisibility(View.VISIBLE, View.GONE);
        loveBtn.setImageResource(R.drawable.love_btn_press);
        passBtn.setImageResource(R.drawable.pass_btn);
        return true;
    }

    @Override
    public boolean s() {
        setCardButtonVisibility(View.GONE, View.VISIBLE);
        loveBtn.setImageResource(R.drawable.love_btn);
        passBtn.setImageResource(R.drawable.pass_btn_press);
        return true;
    }

    @Override
    public void t() {
        setCardButtonVisibility(View.GONE, View.GONE);
        loveBtn.setImageResource(R.drawable.love_btn);
        passBtn.setImageResource(R.drawable.pass_btn);
    }

    @Override
    public void u() {
        // Clears the overlays first, then advances. The greet icon is refreshed for the new
        // current user, found by currentIndex modulo the list size.
        t();
        currentIndex++;
        if (presenter.hasGreeted(cardAdapter.a().get(
                currentIndex % cardAdapter.a().size()).getUid()))
            centerGreetBtn.setImageResource(R.drawable.yf_image_center_greet);
        else {
            centerGreetBtn.setImageResource(R.drawable.yf_image_center_nogreet);
        }
    }

    @Override
    public void v() {
        // Steps back one card and refreshes the greet icon the same way u() does.
        currentIndex--;
        if (presenter.hasGreeted(cardAdapter.a().get(
                currentIndex % cardAdapter.a().size()).getUid()))
            centerGreetBtn.setImageResource(R.drawable.yf_image_center_greet);
        else {
            centerGreetBtn.setImageResource(R.drawable.yf_image_center_nogreet);
        }
    }

    /**
     * Counts card steps from 0. It is reset only in q(), and wrapped with modulo the list size
     * when reading users.
     */
    int currentIndex = 0;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps are ignored while the card view has no first view.
        if (cardView.getFirstView() == null)
            return;
        if (id == R.id.imageView_main_love_btn) {
            // Love and next-card share this gate. When openMatchGirl is set and the user has no
            // avatar, the upload dialog replaces the move and the buttons stay clickable.
            if (!openMatchGirl || presenter.hasAvatar()) {
                this.r();
                cardView.b(true);
                // Controls stay disabled until w() or showUsers enables them again.
                setBtnClickable(false);
            } else {
                showUploadAvatarDialog(getContext());
                return;
            }

        } else if (id == R.id.txt_main_back_nextcard) {
            if (!openMatchGirl || presenter.hasAvatar()) {
                this.r();// 点击下一个也会隐藏图标
                cardView.b(true);
                setBtnClickable(false);
            } else {
                showUploadAvatarDialog(getContext());
                return;
            }
        } else if (id == R.id.imageView_main_pass_btn) {
            this.s();
            cardView.a(true);
            setBtnClickable(false);
        } else if (id == R.id.txt_main_back_precard) {// pre
            // At index 0 there is no earlier card, so a hint is shown and the controls stay
            // usable.
            if (currentIndex == 0) {
                this.messageView.showHint(getContext().getResources().getString(
                        R.string.yuanfen_has_no_predata));
                setBtnClickable(true);
            } else {// we can only center to the previous card
                cardView.a(null);
                setBtnClickable(false);
            }
        } else if (id == R.id.imageView_cente_greet) {
            // The greeted image is set before the reply arrives. If the reply is null, the
            // presenter calls setGreetState(false), which restores the not-greeted image.
            centerGreetBtn.setImageResource(R.drawable.yf_image_center_greet);
            this.greetCurrentUser();
            setBtnClickable(true);
        }
    }

    @Override
    public void w() {
        // Re-enables the controls disabled by the card moves in onClick.
        setBtnClickable(true);
    }

    private void setBtnClickable(boolean clickable) {
        // The five controls are always toggled together.
        loveBtn.setClickable(clickable);
        passBtn.setClickable(clickable);
        preCardText.setClickable(clickable);
        nextCardText.setClickable(clickable);
        centerGreetBtn.setClickable(clickable);
    }

    public void resetCards() {
        q();
    }

    @Override
    public void setLeftTitle(String leftString) {
        messageView.setLeftTitle(leftString);

    }

    public void setOpenMatchGirl(boolean openMatchGirl) {
        this.openMatchGirl = openMatchGirl;
    }

    public void showUploadAvatarDialog(Context context) {
        // The dialog's OK button opens the upload-avatar screen and closes the dialog; cancel only
        // closes it.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        View contentView = View.inflate(context,
                R.layout.ask_if_uploadavtar_dialog, null);
        dialog.setContentView(contentView);
        TextView ok = contentView.findViewById(R.id.btn_pay_ok);
        TextView cancel = contentView
                .findViewById(R.id.btn_pay_cancel);
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getInstance().getController().openUploadAvatar();
                dialog.cancel();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public void setGreetState(boolean greet) {
        if (greet) {
            centerGreetBtn.setImageResource(R.drawable.yf_image_center_greet);
        } else {
            centerGreetBtn
                    .setImageResource(R.drawable.yf_image_center_nogreet);
        }

    }

    @Override
    public void triggerNext() {// 是否要触发下一个card
        // performClick runs onClick's next-card branch, including the avatar check and the button
        // disabling.
        if (openGreetRight)
            nextCardText.performClick();
    }
}
