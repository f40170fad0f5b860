/*
 * Email signup form that adds a password field and a confirmation field to the inherited email and
 * nickname fields. checkInputValidity requires both password fields to be valid and equal, on top
 * of the parent's rules. signup copies the email, password and nickname into loginInfo before the
 * parent shows the progress dialog and sends the request. onFocusLose redraws the field that lost
 * focus. Leaving the nickname or either password field also marks any empty email or nickname
 * field with its error text, and leaving either password field ends by refreshing the signup
 * button through setNextButton.
 */
package com.elmevik.anibearar.viewbinders.login;

import android.view.View;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.FragmentCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.ui.widgets.edittext.AutoLoseFocusEditText;
import com.elmevik.anibearar.ui.widgets.edittext.InputCheckEditText;
import com.elmevik.anibearar.ui.widgets.edittext.PasswordEditText;

public class EmailSignupViewBinder extends SocialEmailSignupViewBinder implements View.OnClickListener, AutoLoseFocusEditText.OnFocusChangeListener {

    // edit texts

    private final InputCheckEditText passwordEditText; // 비밀번호
    private final InputCheckEditText passwordCheckEditText; // 비밀번호 확인

    public EmailSignupViewBinder(View view, boolean isFromUnity, boolean isDeepLink, LocateListener locateListener, FragmentCommunicator fragmentCommunicator) {
        super(view, isFromUnity, isDeepLink, locateListener, fragmentCommunicator);

        // passwordEditText is cast to PasswordEditText further down to set its success text. The
        // view with signup_password_edit_text must therefore be that widget, or a
        // ClassCastException is thrown.
        passwordEditText = view.findViewById(R.id.signup_password_edit_text);
        passwordCheckEditText = view.findViewById(R.id.signup_password_check_edit_text);

        // 에딧텍스트의 포커스를 핸들링하기 위함
        passwordEditText.addOnFocusChangeListener(this);
        // One listener serves all three fields, and onFocusLose tells them apart by comparing the
        // view it receives with each field.
        passwordCheckEditText.addOnFocusChangeListener(this);
        nicknameEditText.addOnFocusChangeListener(this);
    }

    @Override
    protected boolean checkInputValidity() // 서버에 전달할 정보에 대한 유효성 체크, 공백이 있는지 전부 체크한다.
    {
        String password;
        String passwordCheck;

        password = passwordEditText.getText().toString();
        passwordCheck = passwordCheckEditText.getText().toString();

        // The parent's rules are checked first, so a bad nickname stops the check before the
        // password fields are read. String.equals is exact and case-sensitive: "Bear123!" and
        // "bear123!" fail, and so does a difference of one trailing space.
        return super.checkInputValidity()
                && passwordEditText.isValid()
                && passwordCheckEditText.isValid()
                && password.equals(passwordCheck);
    }

    @Override
    protected void onSignupSuccess(String jsonString)
    {
        // Only hands off to the parent chain, which dismisses the progress dialog. The response
        // string is not read here.
        super.onSignupSuccess(jsonString);
    }

    @Override
    protected void signup() // 회원가입 하는 작업을 하는 함수
    {
        // emailEditText comes from the parent class. loginInfo must already be set by bindData, or
        // the setters below throw a NullPointerException.
        emailEditText.clearFocus();
        passwordEditText.clearFocus();
        passwordCheckEditText.clearFocus();

        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String nickname = nicknameEditText.getText().toString();

        // The values are written before super.signup because that call ends in performSignup,
        // which sends loginInfo as it stands at that moment. The password is stored exactly as
        // typed, with no trimming.
        loginInfo.setEmail(email);
        loginInfo.setPassword(password);
        loginInfo.setNickname(nickname);

        super.signup();
    }

    @Override
    public void onFocusLose(View view) // 포커스가 떨어진 경우에 해야할 표시를 한다.
    {
        // An empty email gets the re_insert_email error look, but only when the widget has an
        // error text view. A non-empty email is judged by the widget's own check.
        if (view == emailEditText){
            if (emailEditText.getText().length() == 0) { // 텍스트 길이가 0이고, 로그인 에러 메세지가 설정된 경우
                if (emailEditText.getErrorTextView() != null) {
                    emailEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                    emailEditText.getErrorTextView().setText(context.getString(R.string.re_insert_email));
                    emailEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                }
            }

            if(emailEditText.getText().length() > 0){
                // The show-on-focus-lose flag is switched on only for this one showErrorMessage
                // call and then reset. This pattern repeats for every field below.
                emailEditText.setShowErrorOnFocusLose(true);
                emailEditText.showErrorMessage();
                emailEditText.setShowErrorOnFocusLose(false);
            }
        }

        if (view == nicknameEditText){
            // Leaving the nickname field also marks an empty email with the same error look, then
            // judges the nickname in the same two steps as the email branch.
            if (emailEditText.getText().length() == 0) { // 텍스트 길이가 0이고, 로그인 에러 메세지가 설정된 경우
                if (emailEditText.getErrorTextView() != null) {
                    emailEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                    emailEditText.getErrorTextView().setText(context.getString(R.string.re_insert_email));
                    emailEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                }
            }

            if (nicknameEditText.getText().length() == 0) { // 텍스트 길이가 0이고, 로그인 에러 메세지가 설정된 경우
                if (nicknameEditText.getErrorTextView() != null) {
                    nicknameEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                    nicknameEditText.getErrorTextView().setText(context.getString(R.string.username_condition));
                    nicknameEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                }
            }

            if(nicknameEditText.getText().length() > 0){
                nicknameEditText.setShowErrorOnFocusLose(true);
                nicknameEditText.showErrorMessage();
                nicknameEditText.setShowErrorOnFocusLose(false);
            }
        }

        if (view == passwordEditText) { // 포커스가 잃은 객체가 비밀번호 입력창인경우!
            if (passwordEditText.getText().length() == 0) { // 텍스트 길이가 0이고, 로그인 에러 메세지가 설정된 경우
                if (passwordEditText.getErrorTextView() != null) {
                    passwordEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                    passwordEditText.getErrorTextView().setText(context.getString(R.string.pwd_condition));
                    passwordEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                }
            }
            // With an empty confirmation, only the password's own validity is judged. A valid
            // password shows available_password as its success text; otherwise the widget's error
            // message is shown. Empty email and nickname fields are marked first.
            if (passwordCheckEditText.getText().length() == 0) { // 포커스를 잃었을 때, 확인용 비밀번호 입력창은 빈칸이면
                if (emailEditText.getText().length() == 0) {
                    if(emailEditText.getErrorTextView() != null){
                        emailEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                        emailEditText.getErrorTextView().setText(context.getString(R.string.re_insert_email));
                        emailEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                    }
                }
                if(nicknameEditText.getText().length() == 0){
                    if(nicknameEditText.getErrorTextView() != null){
                        nicknameEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                        nicknameEditText.getErrorTextView().setText(context.getString(R.string.username_condition));
                        nicknameEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                    }
                }
                if (passwordEditText.isValid()) {
                    ((PasswordEditText) passwordEditText).setNetworkSuccessText(context.getString(R.string.available_password));
                    passwordEditText.showSuccessText();
                }
                else {
                    passwordEditText.setShowErrorOnFocusLose(true);
                    passwordEditText.showErrorMessage();
                    passwordEditText.setShowErrorOnFocusLose(false);
                }
            }
            // 포커스를 잃었을 때 확인용 비밀번호 입력창이 빈칸인게 아닌경우
            else {
                // With text in the confirmation, the password field takes one of three states: its
                // own error if it is invalid, pwd_unmatch if it is valid but different, or
                // available_password if it is valid and equal.
                if (emailEditText.getText().length() == 0) {
                    if(emailEditText.getErrorTextView() != null){
                        emailEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                        emailEditText.getErrorTextView().setText(context.getString(R.string.re_insert_email));
                        emailEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                    }
                }
                if(nicknameEditText.getText().length() == 0){
                    if(nicknameEditText.getErrorTextView() != null){
                        nicknameEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                        nicknameEditText.getErrorTextView().setText(context.getString(R.string.username_condition));
                        nicknameEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                    }
                }
                // 여기까지는 텍스트 길이가 0인 경우 이메일, 닉네임 처리 끝.
                // 1. 비밀번호가 유효성에 만족되지 않아 에러창으로 들어간 경우의 devide 밑 등등
                 if (passwordEditText.isValid() == false) { // 비밀번호가 유효하지 않은 경우
                     passwordEditText.setShowErrorOnFocusLose(true);
                     passwordEditText.showErrorMessage();
                     passwordEditText.setShowErrorOnFocusLose(false);
                }
                else { // 비밀번호 입력란에서 맞는 텍스트를 입력했다면.
                     if(!passwordEditText.getText().toString().equals(passwordCheckEditText.getText().toString())){
                         if(passwordEditText.getErrorTextView() != null) {
                             passwordEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                             passwordEditText.getErrorTextView().setText(context.getString(R.string.pwd_unmatch));
                             passwordEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                         }
                     }
                     else {
                         ((PasswordEditText) passwordEditText).setNetworkSuccessText(context.getString(R.string.available_password));
                         passwordEditText.showSuccessText();
                     }
                }

                // This second step judges the confirmation field. A mismatch puts pwd_unmatch on
                // it as well. On a match with both fields valid, the password's success text is
                // replaced with pwd_confirmed. For example, a valid password with a confirmation
                // missing its last character shows pwd_unmatch on both fields. Once the two are
                // made equal, available_password appears and is at once overwritten by
                // pwd_confirmed.
                if (passwordEditText.getText().length() >= 0 && passwordCheckEditText.getText().length() > 0) { // 비밀번호 확인창에 입력을 했는가
                    if(!passwordEditText.getText().toString().equals(passwordCheckEditText.getText().toString())){ // 비밀번호가 일치하지 않는 경우
                        if(passwordCheckEditText.getErrorTextView() != null) {
                            passwordCheckEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                            passwordCheckEditText.getErrorTextView().setTextColor(context.getResources().getColor(R.color.peach_error_text));
                            passwordCheckEditText.getErrorTextView().setText(context.getString(R.string.pwd_unmatch));
                        }
                     }
                    else { // 비밀번호가 일치하고
                        if (passwordEditText.isValid()==true && passwordCheckEditText.isValid()==true) { // 비밀번호 입력창과 비밀번호 확인 입력창이 둘 다 유효성 통과
                            ((PasswordEditText) passwordEditText).setNetworkSuccessText(context.getString(R.string.pwd_confirmed));
                            passwordEditText.showSuccessText();
                        }
                    }
                } // if end
            } // else end
            // Re-checks whether the signup button should be enabled now that the password pair may
            // have changed. The email and nickname branches do not make this call.
            setNextButton();
        } // if (view == passwordEditText) end

        // Leaving the confirmation field re-checks all four fields. Empty fields get their error
        // texts first, and an invalid password gets pwd_condition whether or not it is empty.
        if (view == passwordCheckEditText) {
            // 일단 이메일과 닉네임의 경우는 바로 해더주면 된다. 값만 있는지 확인해야됨
            if (emailEditText.getText().length() == 0) {
                if (emailEditText.getErrorTextView() != null) {
                    emailEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                    emailEditText.getErrorTextView().setText(context.getString(R.string.re_insert_email));
                    emailEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                }
            }
            if(nicknameEditText.getText().length() == 0){
                if(nicknameEditText.getErrorTextView() != null){
                    nicknameEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                    nicknameEditText.getErrorTextView().setText(context.getString(R.string.username_condition));
                    nicknameEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                }
            }

            //비밀번호와 비밀번호 확인의 경우 빈칸인지 먼저 확인한다.
            if(passwordEditText.getText().length() == 0){
                if (passwordEditText.getErrorTextView() != null) {
                    passwordEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                    passwordEditText.getErrorTextView().setText(context.getString(R.string.pwd_condition));
                    passwordEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                }
            }
            if(passwordCheckEditText.getText().length() == 0){
                if (passwordCheckEditText.getErrorTextView() != null) {
                    passwordCheckEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                    passwordCheckEditText.getErrorTextView().setText(context.getString(R.string.pwd_condition));
                    passwordCheckEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                }
            }
            if(passwordEditText.isValid() == false){ // 비밀번호가 유효하지 않은 경우
                if(passwordEditText.getErrorTextView() != null) {
                    passwordEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                    passwordEditText.getErrorTextView().setText(context.getString(R.string.pwd_condition));
                    passwordEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                }
            }
            // 비밀번호 유효성 처리 끝

            if(passwordCheckEditText.isValid() == true){ // 비밀번호 체크창이 vaild인 경우
                // The match test runs only when the confirmation passes its own check and both
                // fields have text. Equal values show pwd_confirmed as the success text on both
                // fields; different values put pwd_unmatch on both.
                if(passwordEditText.getText().length() > 0 && passwordCheckEditText.getText().length() > 0){
                    if(!passwordEditText.getText().toString().equals(passwordCheckEditText.getText().toString())){
                        if(passwordEditText.getErrorTextView() != null) {
                            passwordEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                            passwordEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                            passwordEditText.getErrorTextView().setText(context.getString(R.string.pwd_unmatch));
                        }
                        if(passwordCheckEditText.getErrorTextView() != null) {
                            passwordCheckEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                            passwordCheckEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                            passwordCheckEditText.getErrorTextView().setText(context.getString(R.string.pwd_unmatch));
                        }
                    }
                    else {
                        ((PasswordEditText) passwordEditText).setNetworkSuccessText(context.getString(R.string.pwd_confirmed));
                        passwordEditText.showSuccessText();
                        passwordCheckEditText.showSuccessText();
                    }
                }
            }
            else{ // 비밀번호 확인창이 유효하지 않은 경우
                // An invalid but empty confirmation keeps the pwd_condition text set above instead
                // of the widget's own error message.
                if(passwordCheckEditText.getText().length() > 0) {
                    passwordCheckEditText.setShowErrorOnFocusLose(true);
                    passwordCheckEditText.showErrorMessage();
                    passwordCheckEditText.setShowErrorOnFocusLose(false);
                }
            }
            // Ends the same way as the password branch, so the button state follows whichever
            // password field was left last.
            setNextButton();
        }
    }

    @Override
    public void setNextButton() {
        // Lets the focus handler refresh the signup button through the inherited setEnableButton.
        // The enable rule itself is not defined in this class.
        setEnableButton();
    }

}
