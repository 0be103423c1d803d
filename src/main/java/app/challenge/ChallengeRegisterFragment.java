/*
 * Builds the competition registration form from the host's challenge data and writes valid entries
 * back to it. The text fields and the network, state and gender spinners are prefilled from saved
 * values. Each spinner list starts with a placeholder at position zero, which counts as no choice.
 * One subject spinner per slot shares a single adapter, and its picks go straight into the
 * selectedSubjects array through onSubjectSelected. The save button validates the profile fields
 * and stores them only if every check passes.
 */
package app.challenge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.gallatec.flashlearners.waec.ssce.R;
import com.qualera.gen.ArrayUtils;
import com.qualera.gen.ChallengeProvider;

import java.util.ArrayList;
import java.util.List;

public class ChallengeRegisterFragment extends androidx.fragment.app.Fragment {
    ChallengeData challenge;

    private void bindForm(View view) {
        final EditText fullName = (EditText) view.findViewById(R.id.full_name);
        final EditText phoneNumber = (EditText) view.findViewById(R.id.phone_number);
        final Spinner phoneNetwork = (Spinner) view.findViewById(R.id.phone_network);
        final Spinner states = (Spinner) view.findViewById(R.id.states);
        final Spinner genders = (Spinner) view.findViewById(R.id.gender);
        Button saveButton = (Button) view.findViewById(R.id.saveButton);
        fullName.setText(challenge.name);
        phoneNumber.setText(challenge.phone);
        ArrayAdapter<String> networkAdapter = ArrayUtils.createArrayAdapter(getContext(), "Phone Number Network,MTN,GLO,AIRTEL,9MOBILE".split(","));
        phoneNetwork.setAdapter(networkAdapter);
        phoneNetwork.setSelection(0);
        // getPosition returns -1 for a value not in the list, so Math.max falls back to the
        // placeholder. For example, a saved network of "GLO" selects position 2, while an
        // unmatched one stays on 0.
        phoneNetwork.setSelection(Math.max(0, networkAdapter.getPosition(challenge.network)));
        ArrayAdapter<String> adapter = ArrayUtils.createArrayAdapter(getContext(), ("State,ABIA,ADAMAWA,AKWA IBOM,ANAMBRA,BAUCHI,BAYELSA,BENUE," +
                "BORNO,CROSS RIVER,DELTA,EDO,EBONYI,EKITI,ENUGU,FCT,GOMBE,IMO,JIGAWA,KADUNA,KANO,KATSINA,KEBBI,KOGI,KWARA,LAGOS," +
                "NIGER,OGUN,ONDO,OSUN,OYO,NASSARAWA,PLATEAU,RIVERS,SOKOTO,TARABA,YOBE,ZAMFARA").split(","));
        states.setAdapter(adapter);
        states.setSelection(0);
        states.setSelection(Math.max(0, adapter.getPosition(challenge.state)));
        adapter = ArrayUtils.createArrayAdapter(getContext(), "Gender,MALE,FEMALE".split(","));
        genders.setAdapter(adapter);
        genders.setSelection(0);
        genders.setSelection(Math.max(0, adapter.getPosition(challenge.gender)));
        final LinearLayout subjectBox = (LinearLayout) view.findViewById(R.id.subject_box);
        List<String> subjects = new ArrayList<>();
        subjects.add("-- Select Subject --");
        subjects.addAll(challenge.subjects);
        final ArrayAdapter<String> subjectAdapter = ArrayUtils.createListAdapter(getContext(), subjects);
        final AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner spinner = (Spinner) parent;
                int slot = (Integer) parent.getTag();
                onSubjectSelected(spinner, position, slot, subjectAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        for (int i=0;i<challenge.noSubjects;i++) {
            final Spinner spinner = (Spinner) LayoutInflater.from(getContext())
                .inflate(R.layout.challenge_subject_spinner, subjectBox, false);
            // One spinner is built per subject slot. The id 10 + i*11 gives 10, 21 and 32 for
            // slots 0, 1 and 2, and the tag set below holds the slot index that the listener reads
            // back.
            spinner.setId(10 + i*10 + i);
            subjectBox.addView(spinner);
            spinner.setAdapter(subjectAdapter);
            // The slot's preset subject is selected without animation, or the placeholder if that
            // subject is not in the list.
            spinner.setSelection(Math.max(0, subjectAdapter.getPosition(challenge.selectedSubjects[i])), false);
            // The first com_subjects.size() slots are disabled, so their preset subjects cannot be
            // changed from this form.
            if (i < challenge.com_subjects.size()) {
                spinner.setEnabled(false);
            }
            spinner.setTag(i);
            // The listener is attached in a posted Runnable, so it is set only after this setup
            // pass rather than while the preset selections are being applied.
            spinner.post(new Runnable() {
                @Override
                public void run() {
                    spinner.setOnItemSelectedListener(listener);
                }
            });
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = fullName.getText().toString().trim();
                String phone = phoneNumber.getText().toString().trim();
                String network = phoneNetwork.getSelectedItem().toString().trim();
                String state = states.getSelectedItem().toString().trim();
                String gender = genders.getSelectedItem().toString().trim();
                Context context = getContext();
                String toast = "Successfully Saved";
                // The checks run in order and only the first failure is reported; a spinner left
                // on position 0 fails. Subject slots are not checked here.
                if (!ArrayUtils.isValidName(name)) {
                    toast = "The name you provided is invalid. Please correct it and retry.";
                } else if (!ArrayUtils.isValidPhone(phone)) {
                    toast = "You provided an invalid mobile number. Please correct it.";
                } else if (phoneNetwork.getSelectedItemPosition()==0) {
                    toast = "You provided an invalid phone network.";
                } else if (states.getSelectedItemPosition()==0) {
                    toast = "The state you provided is not valid. Please correct it before you retry.";
                } else if (genders.getSelectedItemPosition()==0) {
                    toast = "You provided an invalid gender.";
                } else {
                    // The fields are copied and the profile saved only when every check passes,
                    // with the name upper-cased first.
                    challenge.name = name.toUpperCase();
                    challenge.phone = phone;
                    challenge.network = network;
                    challenge.state = state;
                    challenge.gender = gender;
                    challenge.saveProfile();
                }
                Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Keeps each subject in at most one slot. Position 0 clears the slot, reselecting the slot's
     * own subject does nothing, and a subject held by another slot is refused. For example, if
     * slot 0 holds PHYSICS and slot 2 picks PHYSICS, a toast says "PHYSICS Already Selected" and
     * slot 2 is reset and cleared.
     */
    private void onSubjectSelected(Spinner spinner, int position, int slot, ArrayAdapter<String> adapter) {
        if (position == 0) { // Select Subject
            challenge.selectedSubjects[slot] = "";
        } else {
            String subject = adapter.getItem(position);
            // This check must come before contains, because the array also holds this slot's own
            // value and would otherwise report it as a duplicate.
            if (challenge.selectedSubjects[slot].equals(subject)) {
                return;
            } else if (ArrayUtils.contains(challenge.selectedSubjects, subject)) {
                Toast.makeText(
                        getContext(), String.format("%s Already Selected", subject),
                        Toast.LENGTH_LONG
                ).show();
                // Resetting the spinner fires the listener again with position 0, which only
                // clears the slot once more.
                spinner.setSelection(0); // Select Subject
                challenge.selectedSubjects[slot] = "";
            } else {
                challenge.selectedSubjects[slot] = subject;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_challenge_register, container, false);
        bindForm(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ChallengeProvider activity = ((ChallengeProvider) context);
        // The data object comes from the host, which must implement ChallengeProvider. onAttach
        // runs before onCreateView, so bindForm can read it.
        challenge = activity.get();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
