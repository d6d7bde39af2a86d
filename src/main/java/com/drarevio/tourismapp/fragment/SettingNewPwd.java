/*
 * Sets a new password for the phone number passed in the arguments under "phone". Submitting
 * starts a worker thread that calls MyLoginFragment.GetUserWS with ServiceUtil.CHANGEPWD. The
 * worker posts the reply string to a Handler, which parses the reply as an integer and shows a
 * toast. A reply of 1 means success and also pops two back stack entries. A separate button
 * switches the field between masked and plain text.
 */
package com.drarevio.tourismapp.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.service.ServiceUtil;

public class SettingNewPwd extends Fragment implements View.OnClickListener {
    private EditText registerPassword;
    private ImageView pwdSeeBtn;
    private Button okBtn;

    /**
     * false means the next eye click reveals the text, and true means it masks the text again.
     */
    private Boolean pwdIsSee = false;
    private View rootView;
    private String phoneNumber = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.setting_newpwd,
                container, false);

        registerPassword = (EditText) rootView.findViewById(R.id.register_password);

        okBtn = (Button) rootView.findViewById(R.id.register);
        okBtn.setOnClickListener(this);
        pwdSeeBtn = (ImageView) rootView.findViewById(R.id.pwd_see);
        pwdSeeBtn.setOnClickListener(this);

        phoneNumber = getArguments().getString("phone");

        return rootView;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.register:
                // A length above 5 means at least 6 characters. A 5-character entry such as
                // "abc12" gets the warning toast and no request is sent.
                if (registerPassword.getText().toString().length() > 5) {

                    // The request runs off the calling thread. The password text is read when the
                    // thread runs, not at the moment of the click.
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            // The parameter order the service call receives is the phone number
                            // first, then the password.
                            String[] parameterList = {phoneNumber, registerPassword.getText().toString()};
                            String strRemoteInfo = MyLoginFragment.GetUserWS(ServiceUtil.CHANGEPWD, parameterList);
                            Message msg = new Message();
                            msg.obj = strRemoteInfo;
                            handler.sendMessage(msg);
                        }
                    });
                    thread.start();


                } else {
                    Toast.makeText(getActivity(), "密码必须大于等于6位", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.pwd_see:
                if (!pwdIsSee) {
                    pwdSeeBtn.setImageResource(R.drawable.pwd);
                    // Changing the transformation method moves the cursor. Re-selecting the end of
                    // the text below keeps the cursor after the last character.
                    registerPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdIsSee = true;
                    Editable editable = registerPassword.getText();
                    Selection.setSelection(editable, editable.length());
                } else {
                    pwdSeeBtn.setImageResource(R.drawable.pwd_unsee);
                    registerPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdIsSee = false;
                    Editable editable = registerPassword.getText();
                    Selection.setSelection(editable, editable.length());
                }
                break;

            default:
                break;
        }

    }

    /**
     * A Handler built with no Looper argument is bound to the looper of the thread that constructs
     * the fragment. handleMessage therefore runs there, not on the worker thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A reply that is not an integer makes parseInt throw NumberFormatException here.
            int rsCode = Integer.parseInt(msg.obj.toString());

            if (rsCode == 1) {
                Toast.makeText(getActivity(), "修改密码成功", Toast.LENGTH_SHORT).show();
                // Two pops remove the top two back stack entries, not only this screen.
                getActivity().getFragmentManager().popBackStack();
                getActivity().getFragmentManager().popBackStack();
            } else {
                Toast.makeText(getActivity(), "修改密码失败", Toast.LENGTH_SHORT).show();
            }
        }
    };


}
