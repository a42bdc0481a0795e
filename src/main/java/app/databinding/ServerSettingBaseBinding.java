/*
 * Abstract holder for a server settings screen: a radio group with four radio buttons, a server
 * EditText and a finish button. The constructor passes the component, root and local field count
 * on to ViewDataBinding and stores each view in a final field. The class declares no setters,
 * variables or abstract methods.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public abstract class ServerSettingBaseBinding extends ViewDataBinding {

    public final Button btnFinish;
    public final EditText etServer;
    public final RadioButton rbtn182;
    public final RadioButton rbtn190;
    public final RadioButton rbtn197;
    public final RadioButton rbtn4;
    public final RadioGroup rgpServer;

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
        this.btnFinish = btnFinish;
        this.etServer = etServer;
        this.rbtn182 = rbtn182;
        this.rbtn190 = rbtn190;
        this.rbtn197 = rbtn197;
        this.rbtn4 = rbtn4;
        this.rgpServer = rgpServer;
    }

}
