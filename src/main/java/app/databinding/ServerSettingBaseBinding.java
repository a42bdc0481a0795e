package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * The parameter order here decides which slot each view is taken from in ServerSettingBinding.
 */
public abstract class ServerSettingBaseBinding extends ViewDataBinding {

    public ServerSettingBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , Button btnFinish
        , EditText etServer
        , RadioButton rbtn182
        , RadioButton rbtn190
        , RadioButton rbtn197
        , RadioButton rbtn4
        , RadioGroup rgpServer
    ) {
        super(bindingComponent, root, localFieldCount);
    }

}
