/*
 * A test screen with a text field and a button. Pressing Enter or tapping the button shows the
 * text in a toast and clears the field. A long press on the button inserts a newline at the cursor
 * instead.
 */
package com.melsabex.jotmo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class TestActivity extends AppCompatActivity {

    private EditText editTextInput;
    private Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_page);

        // 初始化控件
        editTextInput = findViewById(R.id.editTextInput);
        btnSend = findViewById(R.id.btnSend);

        // 设置多行输入框的键盘动作和监听
        editTextInput.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down event sends, so one Enter press sends once and not again on
            // key-up. Consuming it means Enter never types a newline, which leaves the long press
            // as the way to add one.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                sendInputContent();
                return true; // 事件已处理
            }
            return false;
        });

        // 发送按钮点击事件：单击发送
        btnSend.setOnClickListener(v -> sendInputContent());

        // 发送按钮长按事件：插入换行符
        btnSend.setOnLongClickListener(v -> {
            // 在光标位置插入换行符
            int start = editTextInput.getSelectionStart();
            // The newline goes in at the selection start. With a range selected, it lands before
            // the selected text and does not replace it.
            editTextInput.getText().insert(start, "\n");
            return true; // 事件已处理，不触发普通点击
        });
    }

    /**
     * 发送输入框内容的方法
     */
    private void sendInputContent() {
        String inputText = editTextInput.getText().toString();
        // Text of only spaces or newlines is neither sent nor cleared. The toast shows the
        // untrimmed text.
        if (!inputText.trim().isEmpty()) { // 检查内容非空（去除空格后）
            Toast.makeText(this, "发送内容：" + inputText, Toast.LENGTH_SHORT).show();
            editTextInput.getText().clear(); // 清空输入框
        }
    }
}
