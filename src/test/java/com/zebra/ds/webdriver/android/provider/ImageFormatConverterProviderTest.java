package com.zebra.ds.webdriver.android.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.github.openjson.JSONObject;
import com.zebra.ds.webdriver.core.driver.FormatConverter;
import com.zebra.ds.webdriver.core.driver.request.BaseRequest;
import com.zebra.ds.webdriver.core.driver.request.FormatConversionRequest;
import com.zebra.ds.webdriver.lib.conversion.ConversionException;
import com.zebra.ds.webdriver.lib.conversion.ConversionFailureException;
import com.zebra.ds.webdriver.lib.conversion.ConversionSettings;
import com.zebra.ds.webdriver.lib.conversion.FormatConversion;
import com.zebra.ds.webdriver.lib.conversion.FormatConversionRequestI;
import com.zebra.ds.webdriver.lib.conversion.FormatConversionResultI;
import com.zebra.ds.webdriver.lib.conversion.FormatConversionResultI.ResultAction;

import device.provider.ConversionRegistry;
import fi.iki.elonen.NanoHTTPD;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFormatConverterProviderTest {
  static final int B = 0x000000, W = 0xFFFFFF;
  // 12 x 2: row 0 black in x 0..3, row 1 black in x 8..11; rows are "F000" and "00F0"
  static final int[] PIXELS = {B, B, B, B, W, W, W, W, W, W, W, W, W, W, W, W, W, W, W, W, B, B, B, B};

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  ImageFormatConverterProvider provider = new ImageFormatConverterProvider();

  @Before
  public void register() {
    ConversionRegistry.registerConverter(provider);
  }

  static byte[] png(int width, int[] rgb) throws Exception {
    BufferedImage img = new BufferedImage(width, rgb.length / width, BufferedImage.TYPE_INT_RGB);
    img.setRGB(0, 0, width, rgb.length / width, rgb, 0, width);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    return out.toByteArray();
  }

  /** A /convert POST: json body plus the image uploaded as the 'blob' file. */
  @SuppressWarnings("unchecked")
  FormatConversionResultI convert(String json, byte[] image) throws Exception {
    File blob = tmp.newFile();
    Files.write(blob.toPath(), image);
    NanoHTTPD.IHTTPSession session = (NanoHTTPD.IHTTPSession) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {NanoHTTPD.IHTTPSession.class}, (p, m, a) -> {
          switch (m.getName()) {
            case "getMethod": return NanoHTTPD.Method.POST;
            case "parseBody":
              ((Map<String, String>) a[0]).put("postData", json);
              ((Map<String, String>) a[0]).put("blob", blob.getPath());
              return null;
            default: return new HashMap<>();
          }
        });
    return FormatConverter.convertData(new BaseRequest(session));
  }

  static String text(FormatConversionResultI r) {
    return new String(r.getData(), StandardCharsets.ISO_8859_1);
  }

  @Test
  public void pngGivesGfHexRowsAndTheSameBitsAsBinary() throws Exception {
    FormatConversionResultI r = convert("{fromFormat:'png',options:{action:'return'}}", png(12, PIXELS));
    assertEquals("^GFA,4,4,2,\nF000\n00F0\n", text(r));
    assertEquals(ResultAction.RETURN_TO_CALLER, r.getAction());

    r = convert("{fromFormat:'png',options:{action:'print'}}", png(12, PIXELS));
    assertEquals("^XA^FO0,0^GFB,4,4,2,\u00F0\u0000\u0000\u00F0^FS^XZ", text(r));
    assertEquals(ResultAction.SEND_TO_DEVICE, r.getAction());
  }

  @Test
  public void storeDownloadsGraphicUnderParsedName() throws Exception {
    FormatConversionResultI r = convert("{fromFormat:'png',options:{action:'store',storageName:'e:logo'}}", png(12, PIXELS));
    assertEquals("~DGE:LOGO.GRF,4,2,\nF000\n00F0\n", text(r));
    assertEquals("E:LOGO.GRF", r.getFormatName());

    r = convert("{fromFormat:'png',options:{action:'store',storageName:'E:BOX.GRF'}}", png(12, PIXELS));
    assertEquals("~DGE:BOX.GRF,4,2,\nF000\n00F0\n", text(r));
    assertEquals("E:BOX.GRF", r.getFormatName());
  }

  @Test
  public void cpclGivesExpandedGraphic() throws Exception {
    FormatConversionResultI r = convert("{fromFormat:'png',toFormat:'cpcl'}", png(12, PIXELS));
    assertEquals("EG 2 2 0 0 F00000F0\r\n", text(r));

    // a request that carries no settings converts with the defaults
    FormatConversionRequestI bare = new FormatConversionRequestI() {
      public FormatConversion getFormatConversion() { return new FormatConversion("png", "cpcl"); }
      public ConversionSettings getSettings() { return null; }
    };
    assertEquals("EG 2 2 0 0 F00000F0\r\n", text(provider.convert(bare, png(12, PIXELS))));
  }

  @Test
  public void fitScaleAndInvert() throws Exception {
    FormatConversionResultI r = convert("{fromFormat:'png',options:{action:'return',fitTo:{width:6,height:6}}}", png(12, PIXELS));
    assertEquals(6, r.getWidth());
    assertEquals(1, r.getHeight());
    assertEquals("^GFA,1,1,1,\n", text(r).substring(0, 12));

    r = convert("{fromFormat:'png',options:{action:'return',scale:2}}", png(12, PIXELS));
    assertEquals(24, r.getWidth());
    assertEquals(4, r.getHeight());
    assertEquals("^GFA,12,12,3,\n", text(r).substring(0, 14));

    r = convert("{fromFormat:'png',options:{action:'return',invert:true}}", png(12, PIXELS));
    assertEquals("^GFA,4,4,2,\n0FF0\nFF00\n", text(r));
  }

  @Test
  public void unsupportedPairIsRefused() throws Exception {
    FormatConversionRequest req = new FormatConversionRequest(new JSONObject("{fromFormat:'png',toFormat:'pdf'}"));
    Exception e = assertThrows(ConversionFailureException.class, () -> provider.convert(req, png(12, PIXELS)));
    assertEquals("Converting from png to pdf is not supported", e.getMessage());
  }

  @Test
  public void withoutDitherPixelsBelowMiddleGreyAreBlack() throws Exception {
    FormatConversionResultI r = convert("{fromFormat:'png',options:{action:'return',dither:false}}",
        png(3, new int[] {0x7F7F7F, 0x808080, 0x7F7F7F}));
    assertEquals("^GFA,1,1,1,\nA0\n", text(r));
  }

  @Test
  public void storeWithoutNameIsRefused() throws Exception {
    assertThrows(ConversionException.class, () -> convert("{fromFormat:'png',options:{action:'store'}}", png(12, PIXELS)));
  }
}
