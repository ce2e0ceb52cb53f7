/*
 * Shows one question and its answer as a pager page: the question goes into a TextView, and the
 * answer is built as an HTML page for a WebView together with related-question links and legal
 * framing. newInstance packs the entry into the argument Bundle. onViewCreated reads it back along
 * with the hosting activity's intent extras, highlights search terms when the screen was reached
 * from a search, and loads the page. Taps on links go through MyWebViewClient, which opens web
 * addresses and PDF files, or looks up a related question and opens it through
 * PerguntasPerguntaBaseActivity.
 */
package br.gov.miterio.receita.perguntas.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.perguntas.R;
import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.perguntas.ui.activity.PerguntasPerguntaBaseActivity;
import br.gov.miterio.receita.perguntas.ui.adapter.PerguntasPerguntaAdapter;
import br.gov.miterio.receita.rfb.util.Strings;
import br.gov.miterio.receita.rfb.util.Utils;

import java.util.regex.Pattern;

public class PerguntasPerguntaFragment extends Fragment {

	private WebView webviewResposta;
	/**
	 * Set directly by newInstance rather than through the Bundle, so only instances built there
	 * carry it.
	 */
	public PerguntasPerguntaAdapter pagerAdapter;
	private TextView textviewPergunta;
	private String strEnquadramento;
	private String strEnquadramentoLegal;
	private String strPergunta;
	private String strPerguntaRelacionada;
	private String strRelacoes;
	private String strResposta;
	private Bundle extras;
	private String tela;
	private int listSize;

	/**
	 * Bundle keys shared by newInstance and onViewCreated; both sides must use the same constants.
	 */
	public static final String ARG_POSITION = "object";
	public static final String ARG_PERGUNTA = "pergunta";
	public static final String ARG_RESPOSTA = "resposta";
	public static final String ARG_RELACOES = "relacoes";
	public static final String ARG_ENQUADRAMENTO = "enquadramento";
	public static final String ARG_TAMANHO = "tamanho";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_perguntas_pergunta, container, false);

	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {

		super.onViewCreated(v, savedInstanceState);

		// The hosting activity's intent must carry extras. A "tela" value of "busca" means the
		// screen was reached from a search.
		extras = getActivity().getIntent().getExtras();
		tela = extras.getString("tela");

		// This must run before the WebView is configured below, because it is what finds the
		// views.
		loadScreenObjects();

		// The layout behind shows through the WebView.
		webviewResposta.setBackgroundColor(Color.TRANSPARENT);
		webviewResposta.setWebViewClient(new MyWebViewClient());

		// An empty string means no search, so neither the question nor the answer is marked.
		String keywords = "";

		if (tela != null && tela.equals("busca")) {

			keywords = extras.getString("search");

		}

		Bundle args = getArguments();

		int position = args.getInt(ARG_POSITION);

		strPergunta = args.getString(ARG_PERGUNTA);

		strPergunta = Strings.desconverterElementosHTMLEspeciais(strPergunta, Html.FROM_HTML_MODE_LEGACY);

		strResposta = args.getString(ARG_RESPOSTA);

		strRelacoes = args.getString(ARG_RELACOES);

		strEnquadramento = args.getString(ARG_ENQUADRAMENTO);

		listSize = args.getInt(ARG_TAMANHO);

		// Nothing is drawn for a position at or past the list size passed in.
		if (position < listSize) {

			SpannableStringBuilder str = new SpannableStringBuilder(strPergunta);

			String[] ksplit = null;

			// The '+' rule matches the list rows: "imposto+renda" gives two terms, each marked at
			// every match in the answer but only at its first match in the question.
			if (keywords.contains("+")) {

				ksplit = keywords.split("\\+");

			}

			int subWordStartIndex = 0;

			// highlight the search terms in the answer (HTML) and in the question (spans)
			if (ksplit != null) {

				for (int i = 0; i < ksplit.length; i++) {

					// A doubled or leading '+' gives an empty term, which marks nothing.
					if (ksplit[i].trim().isEmpty()) continue;

					// Pattern.quote keeps regex symbols in the term from being read as syntax. Each
					// occurrence keeps its own case ($0), and one followed by '>' before any '<' is
					// inside a tag, an attribute or an earlier term's span, and is left alone.
					strResposta = strResposta.replaceAll("(?i)" + Pattern.quote(ksplit[i].trim()) + "(?![^<]*>)", "<span style=\"background-color: yellow\">$0</span>");

					// In the question, each term gets one span, ending at its start plus the
					// trimmed term's length.
					subWordStartIndex = strPergunta.toLowerCase().indexOf(ksplit[i].trim().toLowerCase());

					if (subWordStartIndex > -1)
						str.setSpan(new BackgroundColorSpan(Color.YELLOW), subWordStartIndex, subWordStartIndex + ksplit[i].trim().length(), 0);

				}

			}
			else {

				// A single term is checked with contains first, so the indexOf below never returns
				// -1 here.
				if (!keywords.equals("") && strPergunta.toLowerCase().contains(keywords.toLowerCase())) {

					subWordStartIndex = strPergunta.toLowerCase().indexOf(keywords.toLowerCase());

					if (subWordStartIndex > -1)
						str.setSpan(new BackgroundColorSpan(Color.YELLOW), subWordStartIndex, subWordStartIndex + keywords.length(), 0);

				}

				if (!keywords.equals("") && strResposta.toLowerCase().contains(keywords.toLowerCase())) {

					// A single term follows the same rule: each occurrence outside the tags keeps
					// its own case.
					strResposta = strResposta.replaceAll("(?i)" + Pattern.quote(keywords) + "(?![^<]*>)", "<span style=\"background-color: yellow\">$0</span>");

				}

			}

			String relacoes = "";

			// The relations text is split on the first separator present, tried in this order:
			// ';', then ',', then " e ", then any inner space. Otherwise the whole trimmed text is
			// one entry.
			if (strRelacoes != null && strRelacoes.length() > 0) {

				String[] lista = new String[1];
				lista[0] = "";

				if (strRelacoes.contains(";")) {

					strRelacoes = strRelacoes.replace("e", ";");
					lista = strRelacoes.split(";");

				}
				else if (strRelacoes.contains(",")) {

					strRelacoes = strRelacoes.replace("e", ",");
					lista = strRelacoes.split(",");

				}
				else if (strRelacoes.contains(" e ")) {

					strRelacoes = strRelacoes.replace(" e ", " ");
					lista = strRelacoes.split(" ");

				}
				else if (strRelacoes.trim().contains(" ")) {

					strRelacoes = strRelacoes.replace("e", "");
					lista = strRelacoes.split(" ");

				}
				else {

					lista[0] = strRelacoes.trim();

				}

				// Example: "12; 15" gives the entries "12" and "15". They are written under the
				// underlined pergunta_relacionada label as links with hrefs "?12" and "?15",
				// separated by a comma and three non-breaking spaces.
				relacoes = "<u>" + strPerguntaRelacionada + ":</u><br />";

				for (int i = 0; i < lista.length; i++) {

					if (i != 0)
						relacoes += ",&nbsp;&nbsp;&nbsp;";

					relacoes += "<a href='" + "?" + lista[i].trim() + "'>" + lista[i].trim() + "</a>";

				}

				relacoes += "<br /><br />";

			}

			String enquadramento = "";

			if (strEnquadramento != null && strEnquadramento.length() > 0) {

				// The framing text is appended as given, under the underlined enquadramento_legal
				// label.
				enquadramento = "<u>" + strEnquadramentoLegal + ":</u><br />";
				enquadramento += strEnquadramento;

			}

			getResources().getDimension(R.dimen.font_css_ul);
			getResources().getDimension(R.dimen.font_css_body);

			textviewPergunta.setText(str);

			// The stylesheet link is relative, so it resolves against the asset base URL passed to
			// loadDataWithBaseURL.
			String text = "<html><head>"
			                  + "<link href=\"style/textos_internos.css\" type=\"text/css\" rel=\"stylesheet\"/>"
			                  +
			                  "</head>"
			                  + "<body><div class=\"perguntas\">"
			                  + strResposta
			                  + "</div> <br /> "
			                  + relacoes
			                  + enquadramento
			                  + "</body></html>";

			// The whole page passes through Strings.converterParaElementosHTMLEspeciais and is
			// then loaded as iso-8859-1 text.
			webviewResposta.loadDataWithBaseURL("file:///android_asset/", Strings.converterParaElementosHTMLEspeciais(text), "text/html", "iso-8859-1", null);

		}

	}

	/**
	 * This uses getView, so it can only run from onViewCreated or later. It also fetches the two
	 * label strings used in the relations and framing headings.
	 */
	private void loadScreenObjects() {

		textviewPergunta = (TextView) getView().findViewById(R.id.perguntas_textview_pergunta);
		webviewResposta = (WebView) getView().findViewById(R.id.perguntas_webview_resposta);
		strPerguntaRelacionada = getString(R.string.pergunta_relacionada);
		strEnquadramentoLegal = getString(R.string.enquadramento_legal);

	}

	/**
	 * All text goes into Bundle arguments so that onViewCreated can read it back. The position and
	 * list size let that method skip positions past the list.
	 */
	public static PerguntasPerguntaFragment newInstance(String strPertunga, String strResposta, String strRelacoes, String strEnquadramento, int listSize, int position, PerguntasPerguntaAdapter pagerAdapter) {

		PerguntasPerguntaFragment fragment = new PerguntasPerguntaFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		args.putString(ARG_PERGUNTA, strPertunga);
		args.putString(ARG_RESPOSTA, strResposta);
		args.putString(ARG_RELACOES, strRelacoes);
		args.putString(ARG_ENQUADRAMENTO, strEnquadramento);
		args.putInt(ARG_TAMANHO, listSize);

		fragment.setArguments(args);

		fragment.pagerAdapter = pagerAdapter;

		return fragment;

	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Any address starting with "http", including "https", leaves the page. One ending in
			// ".pdf" goes to whichever app handles ACTION_VIEW, and any other goes to the
			// activity's openLink.
			if (url.startsWith("http")) {

				if (url.endsWith(".pdf")) {

					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);

				}
				else {

					((PerguntasPerguntaBaseActivity) getActivity()).openLink(url);

				}

			}
			else {

				// Any other link is a relation link. Stripping the asset prefix leaves the text
				// after '?', which is looked up in the activity's locale.
				Perguntas pergunta = Perguntas.obterPerguntaPorNumero(((PerguntasPerguntaBaseActivity) getActivity()).locale, url.replace("file:///android_asset/?", ""));

				if (pergunta != null) {

					// The intent is built from the full URL, not from the stripped text.
					Intent i = ((PerguntasPerguntaBaseActivity) getActivity()).getPerguntasRelacionadasIntent(url);

					startActivity(i);

				}
				else {

					// A link with no matching question shows an alert instead of navigating.
					Utils.mensagemDeAlerta( getString(R.string.alertDialogTitle),
					                        getString(R.string.alertDialogButtonPositive),
					                        ((PerguntasPerguntaBaseActivity) getActivity()).context,
					                        getString(R.string.pergunta_inexistente));

				}

			}

			// Returning true stops the WebView from loading the tapped URL itself, since every
			// case is handled above.
			return true;

		}

	}

}
