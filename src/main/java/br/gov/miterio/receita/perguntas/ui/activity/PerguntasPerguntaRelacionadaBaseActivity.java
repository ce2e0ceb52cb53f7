/*
 * Shows a single question, looked up by the number in the launching intent's data query, with its
 * text in a TextView and its answer in a WebView. atualizaTela builds the answer HTML and appends
 * links to related questions and a legal framework section. The WebViewClient routes every link
 * tap: web links leave the screen, and question links start the related-question screen for the
 * linked number. A failed lookup or render ends in a dialog whose button closes the screen.
 * Subclasses supply openLink.
 */
package br.gov.miterio.receita.perguntas.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.perguntas.R;
import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.perguntas.model.PerguntasParcelable;
import br.gov.miterio.receita.rfb.util.Strings;
import br.gov.miterio.receita.rfb.util.Utils;

public abstract class PerguntasPerguntaRelacionadaBaseActivity extends PerguntasDefaultActivity {

  private TextView textviewPergunta;

  private WebView webviewResposta;

  private String strPerguntaRelacionada;

  private String strEnquadramentoLegal;

  private Perguntas perguntas;

  private PerguntasParcelable perguntasParcelable;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_perguntas_pergunta_relacionada);
    this.initToolBar();
    this.loadScreenObjects();

    // The activity background shows behind the HTML.
    this.webviewResposta.setBackgroundColor(Color.TRANSPARENT);
    this.webviewResposta.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true for every URL keeps the WebView from navigating by itself; .pdf web links
        // go to an external viewer and other web links go to the subclass's openLink.
        if (url.startsWith("http")) {
          if (url.endsWith(".pdf")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
          } else {
            openLink(url);
          }
        } else {
          String numeroPergunta = url.replace("file:///android_asset/?", "");
          Perguntas perguntas = Perguntas.obterPerguntaPorNumero(locale, numeroPergunta);
          // The number is checked before navigating, so a link to a missing question raises an
          // alert instead of starting the related screen.
          if (perguntas != null) {
            Intent intent = getPerguntasRelacionadasIntent(url);
            startActivity(intent);
          } else {
            Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), context, getString(R.string.pergunta_inexistente));
          }
        }
        return true;
      }
    });

    // Any exception lands here, such as a missing data URI making getData() return null, or an
    // unknown number leaving perguntas null so that atualizaTela throws on its first field read.
    try {
      String query = getIntent().getData().getQuery();
      this.perguntas = Perguntas.obterPerguntaPorNumero(locale, query);
      this.atualizaTela();
    } catch (Exception e) {
      AlertDialog.Builder adb = new AlertDialog.Builder(context);
      adb.setTitle(getString(R.string.alertDialogTitle));
      adb.setPositiveButton(getString(R.string.alertDialogButtonPositive), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          finish();
        }
      });
      adb.setMessage(getString(R.string.pergunta_inexistente));
      adb.create().show();
    }
  }

  protected void initToolBar() {
    this.toolBar = (Toolbar)findViewById(R.id.myToolBar);
    this.setSupportActionBar(this.toolBar);
    this.toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
    this.toolBar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });
    if (tela != null) if (tela.equals("favoritos")) this.toolBar.setSubtitle(this.getString(R.string.menuitem_favoritos));
  }

  private void loadScreenObjects() {
    this.textviewPergunta = (TextView)findViewById(R.id.perguntas_textview_pergunta_relacionada);
    this.webviewResposta = (WebView)findViewById(R.id.perguntas_webview_resposta_relacionada);
    // Both labels are read once here because atualizaTela uses them to head its two HTML sections.
    this.strPerguntaRelacionada = this.getString(R.string.pergunta_relacionada);
    this.strEnquadramentoLegal = this.getString(R.string.enquadramento_legal);
  }

  private void atualizaTela() {
    String pergunta = this.perguntas.pergunta;
    String resposta = this.perguntas.resposta;
    String relacoes = this.perguntas.relacoes;
    String enquadramento = this.perguntas.enquadramento;

    String perguntaRelacionada = "";
    String enquadramentoLegal = "";
    String quebraLinha = "<br /><br />";

    if (relacoes != null && relacoes.length() > 0) {
      perguntaRelacionada = "<u>" + this.strPerguntaRelacionada + ":</u><br />";

      // One separator is picked by precedence: semicolon, then comma, then the word e between
      // spaces, then plain spaces, and otherwise the text is a single number. In the first two
      // branches every letter e also becomes the separator, so 1;2 e 3 becomes 1;2 ; 3 and splits
      // into 1, 2 and 3 after trimming.
      String[] stringArray = new String[1];
      if (relacoes.contains(";")) {
        relacoes = relacoes.replace("e", ";");
        stringArray = relacoes.split(";");
      } else if (relacoes.contains(",")) {
        relacoes = relacoes.replace("e", ",");
        stringArray = relacoes.split(",");
      } else if (relacoes.contains(" e ")) {
        // For example, 10 e 12 becomes 10 12 and splits on the space.
        relacoes = relacoes.replace(" e ", " ");
        stringArray = relacoes.split(" ");
      } else if (relacoes.trim().contains(" ")) {
        relacoes = relacoes.replace("e", "");
        stringArray = relacoes.split(" ");
      } else{
        stringArray[0] = relacoes.trim();
      }

      int indice = 0;
      for (String str : stringArray) {
        if (indice != 0) {
          perguntaRelacionada += ",&nbsp;&nbsp;&nbsp;";
        }
        // Each href has the form ?number, which shouldOverrideUrlLoading strips back to a plain
        // number.
        perguntaRelacionada += "<a href='?" + str.trim() + "'>" + str.trim() + "</a>";
        indice++;
      }
      perguntaRelacionada += quebraLinha;
    }

    if (enquadramento != null && enquadramento.length() > 0) {
      enquadramentoLegal = "<u>" + this.strEnquadramentoLegal + ":</u><br />";
      enquadramentoLegal += enquadramento;
    }

    Resources r = getResources();
    float fontSizeDP = r.getDimension(R.dimen.font_css_ul);
    float fontSizeBody = r.getDimension(R.dimen.font_css_body);
    this.textviewPergunta.setText(pergunta);

    // The stylesheet path is relative, so it is loaded from assets through the base URL given
    // below.
    String conteudo = "<html><head><link href=\"style/textos_internos.css\" type=\"text/css\" rel=\"stylesheet\"/></head><body><div class=\"perguntas\">" + resposta + "</div> <br /> " + perguntaRelacionada + enquadramentoLegal + " </body></html>";

    this.webviewResposta.loadDataWithBaseURL("file:///android_asset/", Strings.converterParaElementosHTMLEspeciais(conteudo), "text/html", "iso-8859-1", null);

  }

  abstract public void openLink(String link);


}
