/*
 * Login and registration form. send validates the input, then calls the SOAP service on a new
 * thread. The reply travels back through handler with the request type as Message.what. On "1" the
 * activity finishes with that type as its result code. The forgotten-password link opens
 * SettingNewPwd with the phone number.
 */
package com.drarevio.tourismapp.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.service.ServiceUtil;
import com.drarevio.tourismapp.ui.UserDealActivity;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Login and registration form. A successful login finishes the activity with result 1, a
 * successful registration with result 2, both with the phone number as "userName".
 */
public class MyLoginFragment extends Fragment implements View.OnClickListener {
    /**
     * These values serve both as Message.what and as the activity result code on success.
     */
    private static final int LOGIN = 1;
    private static final int REGISTER = 2;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private String userPhone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_login_fragment, container, false);
        phoneEdit = (EditText) rootView.findViewById(R.id.login_phone);
        passwordEdit = (EditText) rootView.findViewById(R.id.login_password);
        rootView.findViewById(R.id.login_btn).setOnClickListener(this);
        rootView.findViewById(R.id.register_btn).setOnClickListener(this);
        rootView.findViewById(R.id.forget_pwd).setOnClickListener(this);
        rootView.findViewById(R.id.user_deal).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The phone number is trimmed and the password is not, so spaces count toward the
        // six-character minimum.
        String phone = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        switch (v.getId()) {
            case R.id.login_btn:
                send(LOGIN, phone, password);
                break;
            case R.id.register_btn:
                send(REGISTER, phone, password);
                break;
            case R.id.forget_pwd:
                // Only the phone number is needed here; it is passed to SettingNewPwd as "phone".
                if (phone.isEmpty()) {
                    toast("请输入手机号和密码");
                } else {
                    SettingNewPwd settingNewPwd = new SettingNewPwd();
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", phone);
                    settingNewPwd.setArguments(bundle);
                    getActivity().getFragmentManager().beginTransaction()
                            .replace(R.id.container, settingNewPwd).addToBackStack(null).commit();
                }
                break;
            case R.id.user_deal:
                startActivity(new Intent(getActivity(), UserDealActivity.class));
                break;
            default:
                break;
        }
    }

    /** Checks the fields, then calls the web service on a worker thread. */
    private void send(final int type, final String phone, final String password) {
        if (phone.isEmpty() || password.isEmpty()) {
            toast("请输入手机号和密码");
            return;
        }
        // Exactly eleven digits: "1380013800" (ten digits) is rejected.
        if (!phone.matches("\\d{11}")) {
            toast("手机号格式不正确");
            return;
        }
        if (password.length() < 6) {
            toast("密码必须大于等于6位");
            return;
        }
        // Stored before the thread starts so the handler can return it; a second send before the
        // reply overwrites it.
        userPhone = phone;
        // The network call runs off the UI thread; handler delivers the result back on the thread
        // that created it.
        new Thread(new Runnable() {
            public void run() {
                String[] parameterList = {phone, password};
                Message msg = new Message();
                msg.what = type;
                // A null reply from a failed call is not "1", so it gives the failure toast.
                msg.obj = GetUserWS(type == LOGIN ? ServiceUtil.USERVALIDATE : ServiceUtil.REGISTER, parameterList);
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void toast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /** Takes the reply on the thread that created the fragment; "1" means success. */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reply can arrive after the fragment has been detached; then nothing is done.
            if (getActivity() == null) {
                return;
            }
            if ("1".equals(msg.obj)) {
                getActivity().setResult(msg.what, new Intent().putExtra("userName", userPhone));
                getActivity().finish();
            } else {
                // The message depends only on the request type, not on the server's reply text.
                toast(msg.what == LOGIN ? "登录失败，手机号或密码错误" : "注册失败，该手机号已注册");
            }
        }
    };

    /**
     * Calls methodName with parameterList[0] as "phone" and parameterList[1] as "password".
     * Returns the response text, or null when the response is empty or any exception is thrown.
     */
    public static String GetUserWS(String methodName, String[] parameterList) {
        // Builds a SOAP 1.1 request in .NET style. The SOAPAction is the namespace plus the method
        // name, sent to ServiceUtil.TEST_SERVICE_URL.
        SoapObject request = new SoapObject(ServiceUtil.SERVICE_NS, methodName);
        request.addProperty("phone", parameterList[0]);
        request.addProperty("password", parameterList[1]);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        HttpTransportSE ht = new HttpTransportSE(ServiceUtil.TEST_SERVICE_URL);
        try {
            ht.call(ServiceUtil.SERVICE_NS + methodName, envelope);
            if (envelope.getResponse() != null) {
                return envelope.getResponse().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
