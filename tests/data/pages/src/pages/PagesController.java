/*
 * A page flow controller whose begin action goes to index.jsp and whose change action goes to the
 * JSF page edit.faces. The submit action has three forwards, one of which carries an optional
 * action output. The save action declares validation rules for two properties of the nested
 * ItemForm bean. Those rules cover most built-in validators, message arguments, custom rules and
 * French locale rules.
 */
package pages;

import org.apache.beehive.netui.pageflow.Forward;
import org.apache.beehive.netui.pageflow.PageFlowController;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.Controller(
    simpleActions = {
        @Jpf.SimpleAction(name = "begin", path = "index.jsp"),
        @Jpf.SimpleAction(name = "change", path = "edit.faces")
    }
)
public class PagesController extends PageFlowController {

    @Jpf.Action(forwards = {
        @Jpf.Forward(name = "success", path = "confirm.jsp"),
        @Jpf.Forward(name = "home", path = "home.faces"),
        @Jpf.Forward(name = "later", path = "later.jsp", actionOutputs = {
            @Jpf.ActionOutput(name = "count", type = Integer.class, required = false)
        })
    })
    public Forward submit(ItemForm form) {
        return new Forward("success");
    }

    // Rules bind to ItemForm properties by name, so name and quantity match getName and
    // getQuantity. The date rule parses yyyy-MM-dd strictly, and the range rule accepts quantities
    // 1 through 9.
    @Jpf.Action(validatableProperties = {
        @Jpf.ValidatableProperty(propertyName = "name", displayName = "Item name",
            validateRequired = @Jpf.ValidateRequired(),
            validateMinLength = @Jpf.ValidateMinLength(chars = 2),
            validateMaxLength = @Jpf.ValidateMaxLength(chars = 20, message = "At most {0}",
                messageArgs = { @Jpf.MessageArg(arg = "twenty", position = 0) }),
            validateMask = @Jpf.ValidateMask(regex = "^[a-z]+$"),
            validateEmail = @Jpf.ValidateEmail(),
            validateCreditCard = @Jpf.ValidateCreditCard(),
            validateURL = @Jpf.ValidateURL(allowAllSchemes = true),
            validateDate = @Jpf.ValidateDate(pattern = "yyyy-MM-dd", strict = true),
            validateValidWhen = @Jpf.ValidateValidWhen(condition = "${actionForm.quantity > 0}"),
            validateCustomRules = { @Jpf.ValidateCustomRule(rule = "check",
                variables = { @Jpf.ValidateCustomVariable(name = "limit", value = "5") }) },
            localeRules = { @Jpf.ValidationLocaleRules(language = "fr",
                validateRequired = @Jpf.ValidateRequired(message = "Requis")) }),
        @Jpf.ValidatableProperty(propertyName = "quantity",
            validateRange = @Jpf.ValidateRange(minInt = 1, maxInt = 9),
            validateType = @Jpf.ValidateType(type = int.class))
    })
    public Forward save(ItemForm form) {
        return null;
    }

    public static class ItemForm implements java.io.Serializable {
        private String _name;
        private int _quantity;

        public String getName() {
            return _name;
        }

        public void setName(String name) {
            _name = name;
        }

        public int getQuantity() {
            return _quantity;
        }

        public void setQuantity(int quantity) {
            _quantity = quantity;
        }
    }
}
