/*
 * Checks the stored account token by fetching the matching user profile and saving it.
 * checkAccountToken reads the token from UserInfoHelper and skips the request when it is empty. On
 * success it writes the profile back through LoginRepository, first putting back the token when
 * the response lacks one. The code 20121 is given to the callback base here and is also the only
 * entry built by createExpiredCodeList.
 */
package com.selsarix.miitee.homepage;

import android.text.TextUtils;
import android.util.Log;

import com.selsarix.miitee.base.BaseRepositoryCallback;
import com.selsarix.miitee.base.mvvm.BaseViewModel;
import com.selsarix.miitee.login.account.SelsarixUserInfo;
import com.selsarix.miitee.repository.Repository;
import com.selsarix.miitee.repository.service.LoginRepository;
import com.selsarix.mitee.user.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class Main2ViewModel extends BaseViewModel {

    private static final String TAG = "MiteeUser";

    /**
     * Builds a one-element list holding 20121, the same value passed to the callback in
     * checkAccountToken.
     */
    private List<Integer> createExpiredCodeList() {
        List<Integer> list = new ArrayList<>();
        list.add(20121);
        return list;
    }

    public void getTpToken() {
    }

    /**
     * 查询AccountToken对应的用户信息，并保存
     */
    public void checkAccountToken(){
        // The callback captures this value so it can restore it into the profile when the response
        // leaves the token empty.
        final String accessToken = UserInfoHelper.getSelsarixToken();
        if(TextUtils.isEmpty(accessToken)){
            return;
        }
        Log.d(TAG, "checkAccountToken start");
        LoginRepository repository = Repository.get(LoginRepository.class);
        repository.getSelsarixUserInfo(accessToken)
                .setCallback(new BaseRepositoryCallback<SelsarixUserInfo>(20121) {
                    @Override
                    public void onSuccess(SelsarixUserInfo selsarixUserInfo) {
                        super.onSuccess(selsarixUserInfo);
                        Log.d(TAG, "checkAccountToken onSuccess");
                        Log.d(TAG, "checkAccountToken onSuccess: userInfo = " + selsarixUserInfo);
                        // A non-empty token from the response is kept as is and not written
                        // through saveSelsarixToken; only an empty or literal "null" one is
                        // replaced.
                        if(TextUtils.isEmpty(selsarixUserInfo.access_token) || "null".equalsIgnoreCase(selsarixUserInfo.access_token)){
                            selsarixUserInfo.access_token = accessToken; //只用険查Token是否有效，这里不返回access_token，所以这里需要添加上去
                            UserInfoHelper.saveSelsarixToken(selsarixUserInfo.access_token);
                        }
                        // Runs on every success, whether or not the token was replaced above.
                        Repository.get(LoginRepository.class).saveSelsarixUserInfo(selsarixUserInfo);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // Failure handling is left entirely to BaseRepositoryCallback.
                        super.onFailed(e);
                    }
                });
    }

}
