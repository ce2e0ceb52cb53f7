// Stands in for the WebView engine's page capture, which Robolectric's WebView lacks (it renders no HTML): capturePicture draws the text of the page last loaded with loadDataWithBaseURL.
package stubs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * A plain rendering: the page's body as text, each block, cell and span on its own line, over a
 * white page as wide as the view (at least the 720 px the app scales its proof against). Registered
 * in robolectric.properties.
 */
@Implements(WebView.class)
public class WebViewCaptura extends ShadowWebView {

    private static final int LARGURA_MINIMA = 720;
    private static final int MARGEM = 10;

    @Implementation
    protected Picture capturePicture() {
        if (getLastLoadDataWithBaseURL() == null) {
            return null;
        }
        String html = getLastLoadDataWithBaseURL().data
                .replaceAll("(?is)<head>.*</head>", "")
                .replaceAll("(?i)</(span|td|tr)>", "<br>");
        TextPaint tinta = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        tinta.setColor(Color.BLACK);
        tinta.setTextSize(16);
        int largura = Math.max(LARGURA_MINIMA, realView.getWidth());
        CharSequence pagina = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        StaticLayout texto = StaticLayout.Builder.obtain(pagina, 0, pagina.length(), tinta, largura - 2 * MARGEM)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();

        Picture imagem = new Picture();
        Canvas canvas = imagem.beginRecording(largura, texto.getHeight() + 2 * MARGEM);
        canvas.drawColor(Color.WHITE);
        canvas.translate(MARGEM, MARGEM);
        texto.draw(canvas);
        imagem.endRecording();
        return imagem;
    }
}
