/*
 * Backs an expandable list of payment options, with one group per title and one form per group.
 * getChildView picks the form by the group's exact title: online card payment, transfer or bank
 * deposit, or, for any other title, the outlet search. Each form is inflated once and cached in a
 * field, then rebound on every call. Rebinding sets listeners and adapters again, while text typed
 * into the cached view stays. The online form hands its phone and email to CardPayment, the
 * deposit form builds a PaymentRequest and opens an SMS, and the outlet form delegates to
 * StateSearchClickListener. The online and outlet forms lock Proceed with setProceedState while a
 * request runs.
 */
package app.license;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.HttpClient;
import com.qualera.gen.ReportSender;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.List;

public class PayOptionsAdapter extends BaseExpandableListAdapter {

    Context context;
    /**
     * getChildView compares these titles with fixed strings, so a title must match one exactly to
     * get its own form.
     */
    List<String> groups;
    /**
     * Cached forms, one per payment option, built on first display and reused for the adapter's
     * lifetime.
     */
    View onlineView = null;
    View bankDepositView = null;
    View outletsView = null;

    public PayOptionsAdapter(Context context, List<String> listGroups) {
        this.context = context;
        groups = listGroups;
    }

    /**
     * Shows a disabled PROCESSING... label while a request runs; callbacks pass true to restore
     * Proceed. Package-private so StateSearchCallback can reach it.
     */
    final void setProceedState(Button button, boolean enabled) {
        if (enabled) {
            button.setEnabled(true);
            button.setText("Proceed");
        } else {
            button.setEnabled(false);
            button.setText("PROCESSING...");
        }
    }

    /**
     * Reads the online form's fields and starts a card payment. The button is locked first and
     * unlocked on every path: after a validation toast, after a successful reply opens the confirm
     * dialog, or after an error message.
     */
    public void submitCardForm(final View view, final Button proceed) {
        setProceedState(proceed, false);

        EditText inputMobileNumber = (EditText) view.findViewById(R.id.phone_number);
        EditText inputEmailAddress = (EditText) view.findViewById(R.id.email_address);
        // Values are trimmed before CardPayment checks them.
        String mobileNumber = inputMobileNumber.getText().toString().trim();
        String emailAddress = inputEmailAddress.getText().toString().trim();

        final CardPayment cardPayment = new CardPayment(mobileNumber, emailAddress);
        // Checked here to give a toast without a request; submitCardPayment checks again before
        // posting.
        if (!cardPayment.validateInput()) {
            setProceedState(proceed, true);
            Toast.makeText(view.getContext(), cardPayment.message, Toast.LENGTH_LONG).show();
            return;
        }

        HttpClient.ActivationCallback callback = new HttpClient.ActivationCallback() {
            @Override
            public void onSuccess(String result) {
                cardPayment.showConfirmDialog(view.getContext());
                setProceedState(proceed, true);
            }

            @Override
            public void onError(String message) {
                ArrayUtils.showMessage(view.getContext(), message, "Oops...");
                setProceedState(proceed, true);
            }
        };

        // false selects the wording that says the user will be redirected, since the confirm
        // dialog comes before the browser opens.
        cardPayment.submitCardPayment(view.getContext(), callback, false);
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        // Children hold no data of their own; each group's child is the form view built in
        // getChildView.
        return "";
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        return childPos;
    }

    @Override
    public View getChildView(int groupPos, int childPos, boolean lastChild, View view,
                             ViewGroup parent) {

        // Every later branch decision compares this title with the three fixed option titles.
        String groupTitle = getGroup(groupPos).toString();

        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each payment option keeps a single cached child view
        if (groupTitle.equals("Pay Online With Card or Bank")) {
            if (onlineView == null) {
                onlineView = inflater.inflate(R.layout.pay_online, null);
            }
            view = onlineView;
        } else if (groupTitle.equals("Pay By Transfer / Bank Deposit")) {
            if (bankDepositView == null) {
                bankDepositView = inflater.inflate(R.layout.pay_by_bank_deposit, null);
            }
            view = bankDepositView;
        } else {
            if (outletsView == null) {
                outletsView = inflater.inflate(R.layout.pay_in_outlets, null);
            }
            view = outletsView;
        }

        // All three layouts must have a proceed button and a price label, because these lookups
        // run for every form.
        final Button proceed = (Button) view.findViewById(R.id.proceed);

        TextView priceLabel = (TextView) view.findViewById(R.id.price);
        // The price is refreshed from AppConfig on every bind.
        priceLabel.setText("Price: " + AppConfig.getLocalPrice());

        View.OnClickListener clickListener;

        if (groupTitle.equals("Pay Online With Card or Bank")) {
            final View itemView = view;
            TextView tipsTextView = (TextView) itemView.findViewById(R.id.tips);
            // The underline is applied again to the whole tips text on every bind to mark it as
            // tappable.
            SpannableString ss = new SpannableString(tipsTextView.getText());
            ss.setSpan(new UnderlineSpan(), 0, tipsTextView.getText().length(), 0);
            tipsTextView.setText(ss);
            tipsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayUtils.showMessage(context,
                            "You are about to pay online for an activation key; so your device " +
                                    "must be connected to the internet. \r\n\r\nYour phone number " +
                                    "and email address are needed to start the transaction. Once " +
                                    "your details are recorded on our server, you will be " +
                                    "redirected to a browser to complete the payment. \r\n\r\nYou " +
                                    "will be given various payment options such as pay with card, " +
                                    "pay with bank account, pay with GTB *737* and more. Once your " +
                                    "payment is successful, this app will instantly activate " +
                                    "itself and you will receive an SMS and email message " +
                                    "containing your activation key. The entire payment process is " +
                                    "fast, easy, secure and automated.", "How does it work?");
                }
            });
            // itemView is captured so the click reads fields from this form, not from the clicked
            // button.
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitCardForm(itemView, (Button) v);
                }
            };
        } else if (groupTitle.equals("Pay By Transfer / Bank Deposit")) {
            TextView tipsTextView = (TextView) view.findViewById(R.id.tips);
            SpannableString ss = new SpannableString(tipsTextView.getText());
            ss.setSpan(new UnderlineSpan(), 0, tipsTextView.getText().length(), 0);
            tipsTextView.setText(ss);
            tipsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayUtils.showMessage(context,
                            "Your Depositor's Name depends on your payment method. Stating your " +
                                    "depositor's name correctly will make it easier for us to " +
                                    "identify your payment and reply you very quickly. " +
                                    "\r\n\r\nIf you paid with USSD transfer, or with your bank " +
                                    "mobile app, your depositor's name is your bank account name. " +
                                    "\r\n\r\nIf you made a cash transfer on ATM machine, your " +
                                    "depositor's name is the ATM Location (state and city/town " +
                                    "where it is located). \r\n\r\nIf you deposited cash in a " +
                                    "physical bank, your depositor's name is the name you stated " +
                                    "in the bank deposit slip. \r\n\r\nIf you paid through PAGA, " +
                                    "ask the agent to tell you the name that will appear in the " +
                                    "alert we will receive. The depositor's name could be the " +
                                    "agent account name or the name you filled in the form given " +
                                    "by the agent.\r\n\r\nNOTE\r\nIf you did not receive an " +
                                    "activation key after 30 minutes, send your debit alert to us " +
                                    "via text message or WhatsApp. Kindly remove you account " +
                                    "balance from the alert before sending it to us. Thank you.",
                            "What's Depositor Name?");
                }
            });

            TextView instruction = (TextView) view.findViewById(R.id.instruction);
            // Tokens such as [BankAccount] are filled in by AppConfig.replaceTokens.
            instruction.setText(AppConfig.replaceTokens("[BankAccount]\n"));

            TextView instruction2 = (TextView) view.findViewById(R.id.instruction2);
            instruction2.setText(AppConfig.replaceTokens("After payment, fill the form below and" +
                    " click on 'Proceed' button. You will receive your activation key via SMS." +
                    "\nFor more enquiries contact [SupportPhoneNumber], [SupportEmailAddress]."));

            final EditText depositorName = (EditText) view.findViewById(R.id.depositor_name);
            final Spinner bankName = (Spinner) view.findViewById(R.id.bank_name);
            final Spinner paymentMethod = (Spinner) view.findViewById(R.id.payment_method);

            // Restore the values entered before the view was rebound
            depositorName.setText(PaymentRequest.legacyNote);

            List<String> bankNames = new ArrayList<>(),
                    paymentMethods = new ArrayList<>();

            bankNames.add("Which Bank Did You Pay To");
            bankNames.addAll(AppConfig.bankNames);
            bankName.setAdapter(ArrayUtils.createAdapter(view.getContext(), bankNames));
            // Spinner positions come back from PaymentRequest statics. Position 0 is the
            // placeholder row added first, so a saved 0 restores no choice.
            bankName.setSelection(PaymentRequest.legacyTotal);

            paymentMethods.add("- Select Payment Method -");
            // After the placeholder at 0, positions run from 1 for Deposit to 7 for Others.
            paymentMethods.addAll(Utils.toList(("Deposit,Transfer,PAGA,OPay,Mobile Money," +
                    "ATM Transfer,Others").split(",")));
            paymentMethod.setAdapter(ArrayUtils.createAdapter(view.getContext(), paymentMethods));
            paymentMethod.setSelection(PaymentRequest.legacyCount);

            // The tag marks that the watcher was already attached to the cached view
            if (depositorName.getTag() == null) {
                // Each keystroke copies the name into PaymentRequest.legacyNote, which setText
                // restores on the next bind.
                depositorName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                        PaymentRequest.legacyNote = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                depositorName.setTag(true);
            }

            // setOnItemSelectedListener replaces any listener from an earlier bind, so unlike the
            // text watcher it needs no tag.
            bankName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                    PaymentRequest.legacyTotal = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            paymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                    PaymentRequest.legacyCount = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            proceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The payment method is checked before the bank, and both reject the
                    // placeholder at position 0.
                    if (paymentMethod.getSelectedItemPosition() == 0) {
                        Toast.makeText(v.getContext(),
                                "You did not select a payment method. Please select a" +
                                        " method if you want to retry.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (bankName.getSelectedItemPosition() == 0) {
                        Toast.makeText(v.getContext(),
                                "You provided an invalid bank name. Please correct it and retry.",
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The amount sent is AppConfig.unitPrice, not a figure the user enters.
                    PaymentRequest paymentRequest = new PaymentRequest(paymentMethod.getSelectedItem().toString(),
                            depositorName.getText().toString(), AppConfig.unitPrice,
                            bankName.getSelectedItem().toString());
                    paymentRequest.submitRequest();

                    // requested and errorMessage are read right after submitRequest returns. On
                    // success the user gets an SMS to the support number carrying the request
                    // text.
                    boolean requested = paymentRequest.requested;
                    Context context = v.getContext();
                    if (requested) {
                        ReportSender.sendSms(context,
                                paymentRequest.buildSmsText(),
                                AppConfig.getSupportNumber());
                    } else {
                        Toast.makeText(context, paymentRequest.errorMessage,
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Returns here because this branch attaches its own Proceed listener and leaves
            // clickListener unset.
            return view;
        } else {
            final EditText cityName = (EditText) view.findViewById(R.id.city);
            final Spinner states = (Spinner) view.findViewById(R.id.states);
            final TextView result = (TextView) view.findViewById(R.id.outlet_result);

            List<String> stateNames = new ArrayList<>();
            // Placeholder at position 0, which StateSearchClickListener rejects.
            stateNames.add("- Select Your State -");
            stateNames.addAll(Utils.toList(ArrayUtils.getStates()));
            states.setAdapter(ArrayUtils.createAdapter(view.getContext(), stateNames));

            // The listener keeps the adapter, fields and button, so its callback can unlock
            // Proceed and show the result.
            clickListener = new StateSearchClickListener(this, states, cityName, proceed, result);
        }

        proceed.setOnClickListener(clickListener);
        return view;
    }

    @Override
    public int getChildrenCount(int groupPos) {
        // Each group has exactly one child: its form.
        return 1;
    }

    @Override
    public Object getGroup(int groupPos) {
        return groups.get(groupPos);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPos) {
        return groupPos;
    }

    @Override
    public View getGroupView(int groupPos, boolean expanded, View view, ViewGroup parent) {

        String groupTitle = getGroup(groupPos).toString();

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled header view is reused; title and arrow icon are set again on every call.
            view = inflater.inflate(R.layout.expandable_view_pay_options, null);
        }
        TextView lblListHeader = (TextView) view.findViewById(R.id.title);
        ImageView expIcon = (ImageView) view.findViewById(R.id.icon);
        lblListHeader.setText(groupTitle);
        // A down arrow marks an expanded group and a right arrow a collapsed one.
        expIcon.setImageResource(expanded ? R.drawable.ic_key_down : R.drawable.ic_key_right);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they change when the group list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        // Children are whole forms, not rows to pick, so they report as not selectable.
        return false;
    }
}
