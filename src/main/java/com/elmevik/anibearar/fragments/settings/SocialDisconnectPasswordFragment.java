/*
 * Asks for a password before removing the social login named in the arguments, then calls
 * AccountManager.disconnectSocial with that name and the password. onCreate first sets the
 * activity result to RESULT_CODE_BACK, so closing early reports that. A reply replaces the result
 * with RESULT_CODE_SUCCESS or RESULT_CODE_FAIL, carrying the social name as an extra, and closes
 * the screen. The password and confirmation fields are checked when they lose focus: messages are
 * written onto the fields, and setNextButton enables the disconnect button only when both are
 * valid and equal. On success, the stored login info is switched to email login with the entered
 * password.
 */
package com.elmevik.anibearar.fragments.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.fragments.AbstractActivityTitleSettingFragment;
import com.elmevik.anibearar.interfaces.OnKeyDoneListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.SecuredPreferenceManager;
import com.elmevik.anibearar.models.LoginInfo;
import com.elmevik.anibearar.models.LoginInfoHolder;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.ui.widgets.edittext.AutoLoseFocusEditText;
import com.elmevik.anibearar.ui.widgets.edittext.InputCheckEditText;
import com.elmevik.anibearar.ui.widgets.edittext.PasswordEditText;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.google.gson.Gson;

public class SocialDisconnectPasswordFragment extends AbstractActivityTitleSettingFragment implements View.OnClickListener,
        OnKeyDoneListener,
        AutoLoseFocusEditText.OnFocusChangeListener {


    /**
     * Used both as the argument key for the social name and as the extra key in the result intent.
     */
    private static final String KEY_SOCIAL = "SOCIAL";
    /**
     * Result codes set on the host activity. BACK is the default set in onCreate; SUCCESS and FAIL
     * come with the social name under KEY_SOCIAL.
     */
    public static final int REQUEST_CODE = 4352;        // 연동해제 시
    public static final int RESULT_CODE_SUCCESS = 4353; // 성공
    public static final int RESULT_CODE_FAIL = 4354;    // 오류
    public static final int RESULT_CODE_BACK = 4355;    // 완료 없이 닫힘


    /**
     * Builds an instance with the social name in its arguments. onCreate reads them
     * unconditionally, so instances need these arguments.
     */
    public static SocialDisconnectPasswordFragment newInstance(String social) {
        Bundle args = new Bundle();
        args.putString(KEY_SOCIAL, social);
        SocialDisconnectPasswordFragment fragment = new SocialDisconnectPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Button disconnectButton;
    private InputCheckEditText passwordEditText;
    private InputCheckEditText passwordCheckEditText;
    private TextView emailTextView;

    private String social;
    /**
     * Shown during the request and dismissed by either callback.
     */
    protected SimpleProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent as-is to disconnectSocial and returned in the result intent.
        social = getArguments().getString(KEY_SOCIAL);

        getActivity().setResult(SocialDisconnectPasswordFragment.RESULT_CODE_BACK);   // 기본 결과: 완료 없이 닫혔을 경우
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_social_disconnect_password_input, container, false);

        emailTextView = view.findViewById(R.id.email_text);
        // Shown for display only; the request sends the social name and the password, not this
        // email.
        emailTextView.setText(AccountManager.getInstance().getSelf().getEmail());

        // Both are declared as InputCheckEditText, but the password field is cast to
        // PasswordEditText whenever a success text is set, so the layout must provide that type
        // for it.
        passwordEditText = view.findViewById(R.id.new_password_edit_text);
        passwordCheckEditText = view.findViewById(R.id.new_password_check_edit_text);

        passwordEditText.addOnFocusChangeListener(this);
        passwordCheckEditText.addOnFocusChangeListener(this);

        disconnectButton = view.findViewById(R.id.disconnect_button);
        disconnectButton.setOnClickListener(this);
        disconnectButton.setText(getString(R.string.disconnect_socialaccount));
        // Stays disabled until setNextButton finds both fields valid and equal after a focus loss.
        disconnectButton.setEnabled(false);

        return view;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.enter_pwd);
    }

    @Override
    public void onClick(View v) {
        synchronized (v) {
            // The clicked view is disabled at once; the task posted at the end of this block
            // re-enables it 600 ms later, whether or not the request has answered.
            v.setEnabled(false);
            if(v == disconnectButton){
                // Only the password field is sent; the confirmation field plays no part in the
                // request.
                showProgreeDialog();
                AccountManager.getInstance().disconnectSocial(getContext(),
                        social,
                        passwordEditText.getText().toString(),
                        new NetworkListener.RetroResponseListener<String>() {
                            @Override
                            public void onResponse(String response) {
                                super.onResponse(response);
                                // A reply after the fragment has detached changes nothing: no
                                // login info is saved, no result is set and the progress dialog is
                                // left as it is.
                                if (getActivity() == null) return;

                                ///이메일 로그인 방식의 로그인 정보를 저장시켜준다.
                                saveEmailLoginInfo();
                                dismissProgressDialog();

                                // The intent carries the social name under KEY_SOCIAL along with
                                // the success code.
                                Intent intent = new Intent();
                                intent.putExtra(KEY_SOCIAL, social);
                                getActivity().setResult(SocialDisconnectPasswordFragment.RESULT_CODE_SUCCESS, intent);
                                finish(false);

                            }
                        },
                        new NetworkListener.RetroErrorListener() {
                            @Override
                            public void onErrorResponse(int errorCode) {
                                super.onErrorResponse(errorCode);

                                // Unlike the success path, the dialog is dismissed before the
                                // detach check, so it closes even when the fragment has gone.
                                dismissProgressDialog();
                                if (getActivity() == null) return;
                                Intent intent = new Intent();
                                intent.putExtra(KEY_SOCIAL, social);
                                getActivity().setResult(SocialDisconnectPasswordFragment.RESULT_CODE_FAIL, intent);
                                finish(false);

                            }
                        }
                );
            }
            new Handler().postDelayed(() -> v.setEnabled(true), 600);
        }
    }

    /**
     * Loads the saved LoginInfoHolder as JSON from secure preferences and takes its login info. It
     * switches that entry to email type with the entered password, clears the social token and id,
     * adds it back and saves the holder. It reads the same field the request used, so the stored
     * password is the one the server accepted.
     */
    private void saveEmailLoginInfo() {
        String string = SecuredPreferenceManager.getPreferences(getContext()).getString(getString(R.string.secure_pref_key_login_info_holder), "");
        Gson gson = new Gson();
        LoginInfoHolder loginInfoHolder = gson.fromJson(string, LoginInfoHolder.class);
        LoginInfo loginInfo = loginInfoHolder.getLoginInfo();
        // The value "email" and the two emptied social fields turn the stored entry into an email
        // login with no social credentials.
        loginInfo.setSocialType("email");
        loginInfo.setPassword(passwordEditText.getText().toString());
        loginInfo.setSocialAccessToken("");
        loginInfo.setSocialId("");
        loginInfoHolder.addLoginInfo(loginInfo);
        loginInfoHolder.saveToPreference(getContext());
    }

    @Override
    public void onKeyDone(View v) {
        v.clearFocus();
    }

    /**
     * Once disabled here, the button is turned back on by setNextButton on a later focus loss.
     */
    @Override
    public void onFocusGain( View v) {
        //입력 중에는 버튼을 비활성화하고, 포커스를 잃을 때 검사한다.
        disconnectButton.setEnabled(false);
    }

    //유효성 검사 시작
    @Override
    public void onFocusLose( View v) {

        // Branches compare v by identity. A focus loss on the password field runs this first
        // block; one on the confirmation field runs the two later blocks in turn. Each block ends
        // with setNextButton.
        if( v== passwordEditText){
            //기본은먼저 비었는지 체크함.
            if(passwordEditText.getText().length() == 0){
                // The error background and error text change together, and both are skipped when
                // the widget has no error text view.
                if(passwordEditText.getErrorTextView() != null){
                    passwordEditText.getContainer().setBackground(getContext().getDrawable(R.drawable.membership_txtbox_err));
                    passwordEditText.getErrorTextView().setText(getContext().getString(R.string.pwd_condition));
                    passwordEditText.getErrorTextView().setTextColor(getContext().getColor(R.color.peach_error_text));
                }
            }

            if(passwordCheckEditText.getText().length() == 0){// 비밀번호 확인이 비었을 때,
                // With the confirmation still empty, a valid password shows available_password and
                // an invalid one shows the widget's own error.
                if(passwordEditText.isValid()){
                    ((PasswordEditText)passwordEditText).setNetworkSuccessText(getContext().getString(R.string.available_password));
                    passwordEditText.showSuccessText();
                }
                else{
                    // The show-error-on-focus-lose flag is switched on only around
                    // showErrorMessage and then back off, so it is off after the call.
                    passwordEditText.setShowErrorOnFocusLose(true);
                    passwordEditText.showErrorMessage();
                    passwordEditText.setShowErrorOnFocusLose(false);
                }
            }
            else{// 비밀번호 확인이 비어있지 않을 때,
                // 유효하고 일치하면 사용 가능 표시, 유효하지만 다르면 불일치 표시,
                // 유효하지 않으면 유효성 오류 메시지를 띄움.
                if(passwordEditText.isValid()){
                    // Valid but different from the confirmation: the password field shows
                    // pwd_unmatch.
                    if(!passwordEditText.getText().toString().equals(passwordCheckEditText.getText().toString())){ // 일치하지 않을때.
                        if(passwordEditText.getErrorTextView() != null){
                            passwordEditText.getContainer().setBackground(getContext().getDrawable(R.drawable.membership_txtbox_err));
                            passwordEditText.getErrorTextView().setText(getContext().getString(R.string.pwd_unmatch));
                            passwordEditText.getErrorTextView().setTextColor(getContext().getColor(R.color.peach_error_text));
                        }
                    }
                    else{
                        ((PasswordEditText)passwordEditText).setNetworkSuccessText(getContext().getString(R.string.available_password));
                        passwordEditText.showSuccessText();
                    }
                }
                else{
                    passwordEditText.setShowErrorOnFocusLose(true);
                    passwordEditText.showErrorMessage();
                    passwordEditText.setShowErrorOnFocusLose(false);
                }

                // The first test is always true, so this runs whenever the confirmation holds
                // text, and it may overwrite the message set just above. With both fields holding
                // the same valid text, available_password is replaced by pwd_confirmed.
                if( passwordEditText.getText().length() >= 0 && passwordCheckEditText.getText().length() > 0){
                    //패스워드 체크가 안비엇을때.
                    if( !passwordEditText.getText().toString().equals(passwordCheckEditText.getText().toString())){//일치하지 않을 때,
                        // A mismatch marks the confirmation field with pwd_unmatch as well.
                        if(passwordCheckEditText.getErrorTextView() != null){
                            passwordCheckEditText.getContainer().setBackground(getContext().getDrawable(R.drawable.membership_txtbox_err));
                            passwordCheckEditText.getErrorTextView().setTextColor(getContext().getResources().getColor(R.color.peach_error_text));
                            passwordCheckEditText.getErrorTextView().setText(getContext().getString(R.string.pwd_unmatch));
                        }
                    }
                    else{//같을때,
                        // Both fields must be valid here, unlike the check above, which looks only
                        // at the password field.
                        if(passwordEditText.isValid() && passwordCheckEditText.isValid()){
                            ((PasswordEditText)passwordEditText).setNetworkSuccessText(getContext().getString(R.string.pwd_confirmed));
                            passwordEditText.showSuccessText();
                        }
                    }

                }

            }
            // Recomputed after every check, so the button reflects the latest state of both
            // fields.
            setNextButton();
        }

        if( v== passwordCheckEditText){
            // A focus loss on the confirmation still reports an empty or invalid password on the
            // password field.
            if(passwordEditText.getText().length() == 0){
                if(passwordEditText.getErrorTextView() != null){
                    passwordEditText.getContainer().setBackground(getContext().getDrawable(R.drawable.membership_txtbox_err));
                    passwordEditText.getErrorTextView().setText(getContext().getString(R.string.pwd_condition));
                    passwordEditText.getErrorTextView().setTextColor(getContext().getColor(R.color.peach_error_text));
                }
            }

            if(passwordCheckEditText.getText().length() == 0 ){ /// 비밀번호 체크가 비엇을때,
                if(passwordCheckEditText.getErrorTextView() != null){
                    passwordCheckEditText.getContainer().setBackground(getContext().getDrawable(R.drawable.membership_txtbox_err));
                    passwordCheckEditText.getErrorTextView().setText(getContext().getString(R.string.pwd_condition));
                    passwordCheckEditText.getErrorTextView().setTextColor(getContext().getColor(R.color.peach_error_text));
                }
            }

            //비밀번호가 유효하지 않을 때,
            if(!passwordEditText.isValid()){
                if( passwordEditText.getErrorTextView() != null ){
                    passwordEditText.getContainer().setBackground(getContext().getDrawable(R.drawable.membership_txtbox_err));
                    passwordEditText.getErrorTextView().setText(getContext().getString(R.string.pwd_condition));
                    passwordEditText.getErrorTextView().setTextColor(getContext().getColor(R.color.peach_error_text));
                }
            }

            // 비밀번호 확인이 유효성을 만족했을때..
            if(passwordCheckEditText.isValid()){
                // 둘다 1이상
                if(passwordEditText.getText().length() > 0 && passwordCheckEditText.getText().length() > 0){
                    // Both fields hold text and the confirmation is valid. A mismatch marks both
                    // fields with pwd_unmatch; a match shows pwd_confirmed on the password field
                    // and success on both.
                    if(!passwordEditText.getText().toString().equals(passwordCheckEditText.getText().toString())){//일치하지 않을때,
                        if(passwordEditText.getErrorTextView() != null){
                            passwordEditText.getContainer().setBackground(getContext().getDrawable(R.drawable.membership_txtbox_err));
                            passwordEditText.getErrorTextView().setTextColor(getContext().getColor(R.color.peach_error_text));
                            passwordEditText.getErrorTextView().setText(getContext().getString(R.string.pwd_unmatch));
                        }

                        if(passwordCheckEditText.getErrorTextView() != null){
                            passwordCheckEditText.getContainer().setBackground(getContext().getDrawable(R.drawable.membership_txtbox_err));
                            passwordCheckEditText.getErrorTextView().setTextColor(getContext().getColor(R.color.peach_error_text));
                            passwordCheckEditText.getErrorTextView().setText(getContext().getString(R.string.pwd_unmatch));
                        }
                    }
                    else{
                        ((PasswordEditText)passwordEditText).setNetworkSuccessText(getContext().getString(R.string.pwd_confirmed));
                        passwordEditText.showSuccessText();
                        passwordCheckEditText.showSuccessText();
                    }
                }

            }
            else if(passwordCheckEditText.getText().length() > 0 ){
                // A non-empty but invalid confirmation shows the widget's own error; an empty one
                // keeps the pwd_condition message set above.
                passwordCheckEditText.setShowErrorOnFocusLose(true);
                passwordCheckEditText.showErrorMessage();
                passwordCheckEditText.setShowErrorOnFocusLose(false);
            }
            setNextButton();
        }

        // Runs right after the block above on the same focus loss, so the same checks apply again.
        // On a mismatch this pass marks only the confirmation field, and setNextButton is called a
        // second time.
        if( v== passwordCheckEditText){
            if(passwordEditText.getText().length() == 0){
                if(passwordEditText.getErrorTextView() != null){
                    passwordEditText.getContainer().setBackground(getContext().getDrawable(R.drawable.membership_txtbox_err));
                    passwordEditText.getErrorTextView().setText(getContext().getString(R.string.pwd_condition));
                    passwordEditText.getErrorTextView().setTextColor(getContext().getColor(R.color.peach_error_text));
                }
            }

            if(passwordCheckEditText.getText().length() == 0 ){
                if(passwordCheckEditText.getErrorTextView() != null){
                    passwordCheckEditText.getContainer().setBackground(getContext().getDrawable(R.drawable.membership_txtbox_err));
                    passwordCheckEditText.getErrorTextView().setText(getContext().getString(R.string.pwd_condition));
                    passwordCheckEditText.getErrorTextView().setTextColor(getContext().getColor(R.color.peach_error_text));
                }
            }

            if(!passwordEditText.isValid()){
                if( passwordEditText.getErrorTextView() != null ){
                    passwordEditText.getContainer().setBackground(getContext().getDrawable(R.drawable.membership_txtbox_err));
                    passwordEditText.getErrorTextView().setText(getContext().getString(R.string.pwd_condition));
                    passwordEditText.getErrorTextView().setTextColor(getContext().getColor(R.color.peach_error_text));
                }
            }


            if(passwordCheckEditText.isValid()){
                if(passwordEditText.getText().length() > 0 && passwordCheckEditText.getText().length() > 0){
                    if(!passwordEditText.getText().toString().equals(passwordCheckEditText.getText().toString())){
                        if(passwordCheckEditText.getErrorTextView() != null){
                            passwordCheckEditText.getContainer().setBackground(getContext().getDrawable(R.drawable.membership_txtbox_err));
                            passwordCheckEditText.getErrorTextView().setTextColor(getContext().getColor(R.color.peach_error_text));
                            passwordCheckEditText.getErrorTextView().setText(getContext().getString(R.string.pwd_unmatch));
                        }
                    }
                    else{
                        ((PasswordEditText)passwordEditText).setNetworkSuccessText(getContext().getString(R.string.pwd_confirmed));
                        passwordEditText.showSuccessText();
                        passwordCheckEditText.showSuccessText();
                    }
                }

            }
            else if(passwordCheckEditText.getText().length() > 0 ){
                passwordCheckEditText.setShowErrorOnFocusLose(true);
                passwordCheckEditText.showErrorMessage();
                passwordCheckEditText.setShowErrorOnFocusLose(false);
            }
            setNextButton();
        }
    }

    private void setNextButton(){
        // Requires isValid on both widgets and an exact, case-sensitive match; "Abc123!" against
        // "abc123!" keeps the button off even if both are valid.
        disconnectButton.setEnabled(passwordCheckEditText.isValid() && passwordEditText.isValid() && isEqualsPassword());
    }

    private boolean isEqualsPassword(){
        // Two empty fields count as equal, so in that case the button depends on isValid alone.
        return passwordCheckEditText.getText().toString().equals(passwordEditText.getText().toString());
    }

    private void showProgreeDialog ()
    {
        progressDialog = SimpleProgressDialog.show( getContext(), null );
    }

    protected void dismissProgressDialog ()
    {
        if ( progressDialog != null )
            progressDialog.dismiss();
    }
}
