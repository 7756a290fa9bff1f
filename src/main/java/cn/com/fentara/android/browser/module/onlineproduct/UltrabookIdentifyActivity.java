/*
 * Lets the user type an ultrabook brand or model and search for it. Count requests are sent when
 * the screen opens and on each button press. Confirming with non-empty text opens
 * ProductListViewActivity with the alias from the launching intent, the typed keyword and a
 * searchUltrabook flag. The other button opens UltrabookWebViewActivity.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseActivity;
import cn.com.fentara.android.common.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;

public class UltrabookIdentifyActivity extends BaseActivity {
    private EditText ultrabookInput;
    private Button confirmButton;
    private Button ultrabookIsWhat;
    private String inputUltrabookContent;
    /**
     * Taken from the launching intent's "alias" extra and passed on unchanged to the list screen.
     */
    private String category;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_ultrabook_identify_activity);
        ultrabookInput = (EditText) findViewById(R.id.product_ultrabook_text_input);
        confirmButton = (Button) findViewById(R.id.product_ultrabook_enter_button);
        ultrabookIsWhat = (Button) findViewById(R.id.product_whatis_ultrabook);
        LinearLayout layout = (LinearLayout) findViewById(R.id.product_banner_image);
        SkinUtils.setSkin(getApplicationContext(), layout, "app_banner_background.png");
        confirmButton.setOnClickListener(listener);
        ultrabookIsWhat.setOnClickListener(listener);

        Bundle bundle = getIntent().getExtras();
        category = bundle.getString("alias");

        // A count request is started on every onCreate, before any user action.
        new ProductUltrabookRequestCount(ProductUltrabookRequestCount.INTO_IDENTIFIER_URL).start();
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == confirmButton.getId()) {
                // The count is sent before the input is checked, so an empty submit still counts.
                new ProductUltrabookRequestCount(ProductUltrabookRequestCount.BUTTON_REQUEST_URL).start();   //按钮请求统计
                inputUltrabookContent = ultrabookInput.getText().toString();
                // Only the empty string is refused, with a toast; text is not trimmed, so input
                // made only of spaces still starts a search.
                if(inputUltrabookContent != null && !"".equals(inputUltrabookContent)) {
                    Intent intent = new Intent(UltrabookIdentifyActivity.this, ProductListViewActivity.class);
                    intent.putExtra("alias",category);
                    intent.putExtra("keyword", inputUltrabookContent);
                    intent.putExtra("searchUltrabook",true);
                    startActivity(intent);
                }else {
                    Toast.makeText(getApplicationContext(), "品牌或型号不能为空！", Toast.LENGTH_SHORT).show();
                }
            }else if (id == ultrabookIsWhat.getId()) {
                // Sends its own count request, then opens the web page screen.
                new ProductUltrabookRequestCount(ProductUltrabookRequestCount.ULTRABOOK_ISWHAT_UTL).start();   //什么是超级本页面访问统计
                Intent intent = new Intent(UltrabookIdentifyActivity.this, UltrabookWebViewActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this page's resume to Mofang under its page label.
        Mofang.onResume(this, "产品库-超级本识别器");
    }
}
