/*
 * Shows a captcha image and a set of letter buttons, built from a JSON string in the launching
 * Intent's "result" extra, and returns the user's answer to the caller. Each tapped letter is
 * appended to the answer and its button is locked. Once five letters are chosen, the activity
 * finishes with RESULT_OK, carrying the JSON's token and the answer. Clear resets the answer and
 * the buttons, refresh finishes with RESULT_RELOAD_CAPTCHA, and cancel finishes with
 * RESULT_CANCELED.
 */
package br.gov.miterio.receita.captcha.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.gov.miterio.receita.captcha.R;

import java.util.Locale;

import org.json.JSONObject;

public class CaptchaBaseActivity extends Activity {

    private TextView txResposta;
    private String resposta;
    /**
     * Stays true until an answer is complete, so onDestroy sets RESULT_CANCELED only for a screen
     * left without one.
     */
    private boolean fecharTocarFora = true;
    private String token;

    /**
     * Holds one button per letter in order; slots past the letter count stay null, which the clear
     * handler's loop relies on.
     */
    private Button[] botoes = new Button[10];

    /**
     * Equals RESULT_FIRST_USER (1) plus 2, so 3, letting the caller tell a refresh request apart
     * from OK or cancel.
     */
    public static int RESULT_RELOAD_CAPTCHA = Activity.RESULT_FIRST_USER + 2;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_captcha);

        Locale.setDefault(this.getResources().getConfiguration().locale);

        resposta = "";

        txResposta = (TextView) findViewById(R.id.txResposta);

        try {
            // Expects a JSON object with "token", "captcha" (a Base64 image) and "letras" strings;
            // a missing key or malformed value throws and lands in the catch below.
            final JSONObject json = new JSONObject(this.getIntent().getStringExtra("result"));

            token = json.getString("token");

            final byte[] decodedString = Base64.decode(json.getString("captcha"), Base64.DEFAULT);

            final char[] letras = json.getString("letras").toCharArray();

            LinearLayout viewBotoes1 = (LinearLayout) findViewById(R.id.layoutBotoesCaptcha1);
            LinearLayout viewBotoes2 = (LinearLayout) findViewById(R.id.layoutBotoesCaptcha2);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            layoutParams.setMargins(1, 1, 1, 1);

            for (int i = 0; i < letras.length; i++) {

                // Positions 1 to 5 go to the first row and all others to the second; with seven
                // letters, indexes 0 and 6 land in row two and 1 to 5 in row one.
                LinearLayout viewBotoes = (i > 0 && i < 6) ? viewBotoes1 : viewBotoes2;

                final char letra = letras[i];

                botoes[i] = new Button(getApplicationContext());
                botoes[i].setLayoutParams(layoutParams);
                botoes[i].setText(Character.toString(letras[i]));
                botoes[i].setAllCaps(false);
                botoes[i].setBackground(null);
                botoes[i].setTextSize(20);
                botoes[i].setTextColor(getResources().getColor(R.color.textview_azul));
                botoes[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the final local copy, so each listener appends its own letter
                        // rather than whatever the loop index points to later.
                        processarClick(letra);

                        Button b = (Button) v;
                        // Locking the button stops the same letter from being used twice until
                        // Clear unlocks it.
                        b.setClickable(false);
                        b.setTextColor(getResources().getColor(android.R.color.white));
                        b.setBackgroundResource(R.drawable.background_green_border);

                    }
                });

                viewBotoes.addView(botoes[i]);

            }

            setListener();

            final ImageView imageView = (ImageView) findViewById(R.id.imgCaptcha);
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));

        } catch (Exception e) {
            // Any parse or decode failure is only printed, and the screen keeps whatever buttons
            // and image were set before the failure.
            e.printStackTrace();
        }

    }

    private void setListener() {

        Button btLimpar = (Button) findViewById(R.id.btLimpar);

        btLimpar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resposta = "";
                txResposta.setText("");

                // Walks the slots filled in onCreate; with fewer than ten letters the rest are null.
                for (int i = 0; i < 10 && botoes[i] != null; i++) {
                    botoes[i].setClickable(true);
                    botoes[i].setBackground(null);
                    botoes[i].setTextColor(getResources().getColor(R.color.textview_azul));
                }
            }
        });

        ImageButton btAtualizar = (ImageButton) findViewById(R.id.btAtualizar);

        btAtualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_RELOAD_CAPTCHA);
                finish();
            }
        });

        Button btCancelar = (Button) findViewById(R.id.btCancelar);

        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    private void processarClick(char letra) {

        resposta += Character.toString(letra);

        txResposta.setText(resposta);

        // Five taps complete the answer; after tapping a, b, c, d and e, the caller gets "abcde"
        // together with the token.
        if (resposta.length() >= 5) {

            // Cleared before finish so that onDestroy, which runs afterwards, skips its
            // RESULT_CANCELED call and leaves RESULT_OK in place.
            fecharTocarFora = false;

            final Intent intent = new Intent();
            intent.putExtra("token", token);
            intent.putExtra("resposta", resposta);

            setResult(RESULT_OK, intent);

            finish();
        }

    }

    protected void onDestroy() {

        super.onDestroy();

        if (fecharTocarFora) {
            setResult(RESULT_CANCELED);
        }

    }

}
