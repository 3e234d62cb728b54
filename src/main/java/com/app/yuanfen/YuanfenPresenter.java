/*
 * Presenter that sits between the yuanfen widget (a YuanfenView) and the ProtocolClient. For user
 * lists, loadUsers sends a request whose usersCallback caches a successful UsersP and hands it to
 * view.showUsers, or shows the server's error reason. For greetings, sendGreet routes the reply to
 * greetCallback, which picks among showMessage, showRetry and showHint. For any non-null greet
 * reply it then updates the greet icon state and calls triggerNext. Shared state is the cached
 * user list, a retry counter, and a user detail read once in the constructor, which hasAvatar
 * depends on.
 */
package com.app.yuanfen;

import android.widget.ImageView;

import com.app.activity.base.BasePresenter;
import com.app.controller.AppManager;
import com.app.controller.ProtocolClient;
import com.app.controller.ResponseListener;
import com.app.model.bean.UserGroupUIB;
import com.app.model.form.GreetForm;
import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.GreetP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.UsersP;
import com.app.res.R;
import com.app.ui.IView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YuanfenPresenter extends BasePresenter {

    private ProtocolClient dataManager = null;
    /**
     * Holds the last list whose error code was ErrorNone. Only usersCallback sets it, and
     * reloadCachedUsers sends it back with the next request.
     */
    private UsersP cachedUsers = null;
    private List<UserGroupUIB> groupList = new ArrayList<UserGroupUIB>();
    private ResponseListener<UsersP> usersCallback = null;
    private ResponseListener<GreetP> greetCallback = null;
    private YuanfenView view = null;

    public YuanfenPresenter(YuanfenView iview) {
        super();
        this.view = iview;
        dataManager = AppManager.getProtocolClient();
        // Read once here; nothing else in this class reassigns it, so hasAvatar answers from this
        // value.
        userDetail = dataManager.getCurrentUserDetail();
        initUsersCallback();
    }

    public void openUserDetails(String uid) {
        // The uid is wrapped in a GreetForm because the controller's openUserDetails takes the
        // form rather than a bare id.
        GreetForm gf = new GreetForm();
        gf.setUid(uid);
        getAppManager().getController()
                .openUserDetails(gf);
    }

    /**
     * Built lazily, and only once: later calls to sendGreet reuse the same listener.
     */
    private void initGreetCallback() {
        if (greetCallback == null)
            greetCallback = new ResponseListener<GreetP>() {
                @Override
                public void dataCallback(GreetP obj) {
                    // A null reply is reported as a network error when checkNetwork() is true, or
                    // as netUnable otherwise. The greet icon is then reset to its not-greeted
                    // image.
                    if (obj == null) {
                        if (checkNetwork())
                            view.showMessage(view.getContext().getString(
                                    R.string.network_error));
                        else
                            view.netUnable();
                        view.setGreetState(false);
                    } else {
                        if (obj.getError() == BaseProtocol.Error.ErrorNone
                                .getValue()) {
                            // Only replies with error ErrorNone enter this counter. With maxRetry
                            // 3, the first three such replies (retryCount 0, 1 and 2) go to
                            // showRetry and raise the count. Every later one goes to showHint,
                            // because nothing in this class resets retryCount.
                            if (retryCount < maxRetry) {
                                retryCount++;

                                view.showRetry(obj.getError_reason());
                            } else {
                                view.showHint(obj.getError_reason());
                            }
                        }else {
                            view.showMessage(obj.getError_reason());
                        }
                        // Reached for every non-null reply, whatever its error code: the icon is
                        // set to greeted and the view may advance to the next card.
                        view.setGreetState(true);
                        view.triggerNext();
                    }



                }
            };
    }

    public boolean hasGreeted(String uid) {
        // Delegates to the ProtocolClient; YuanfenWidget uses this answer to pick the center greet
        // icon for the current card.
        return dataManager.isGreeted(uid);
    }


    public void sendGreet(
            String uid) {
        // Ensures greetCallback exists before the request is sent.
        initGreetCallback();
        if (imageCache == null)
            imageCache = new HashMap<String, ImageView>();
        dataManager.greet(uid,
                "pop", greetCallback);

    }

    public void loadUsers(UsersP users) {

        // The view is told a request started before the call, so its loading state is up before
        // any callback can arrive.
        view.startRequestData();
        if (null == usersCallback) {
            initUsersCallback();
        }
        dataManager.getUsers(users,
                "constellation,occupation", usersCallback);
    }

    /**
     * Requests a list with a null UsersP rather than the cached one; this is the path used by
     * onResume.
     */
    public void reloadUsers() {
        if (pendingUsers == null)
            view.showLoading();
        loadUsers(null);
    }

    public void reloadCachedUsers() {
        // Passes the previous successful result, or null if none has arrived yet.
        loadUsers(cachedUsers);

    }

    private void initUsersCallback() {
        usersCallback = new ResponseListener<UsersP>() {

            @Override
            public void dataCallback(UsersP obj) {
                // Only replies accepted by checkCallbackData reach the error-code check; others
                // produce neither showUsers nor showError.
                if (checkCallbackData(obj, true)) {
                    if (obj.getError() == BaseProtocol.Error.ErrorNone
                            .getValue()) {

                        cachedUsers = obj;
                        view.showUsers(obj);
                    } else {
                        view.showError(obj.getError_reason());
                    }
                }
            }
        };
    }

    public UsersP getCachedUsers() {
        return cachedUsers;
    }

    private HashMap<String, ImageView> imageCache = null;
    /**
     * Limits how many ErrorNone greet replies are shown through showRetry before showHint takes
     * over.
     */
    public final int maxRetry = 3;
    private int retryCount = 0;
    private UsersP pendingUsers = null;
    private UserDetailP userDetail;


    @Override
    public IView getIView() {
        return view;
    }

    @Override
    public void destroy() {

    }

    public boolean hasAvatar() {
        // Reports false when no user detail was available at construction.
        return userDetail != null ? userDetail.isHasAvatar() : false;
    }

}
