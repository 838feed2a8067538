/*
 * Builds and sends the 3D liveness request. One shared instance holds a RetrofitService set up
 * with the API URL, a certificate pin for the domain and a header interceptor carrying the API
 * key. liveness3D turns the face landmark lists into JSON, then AES-encrypts and Base64-encodes
 * it. It adds the Base64 audit image, the national code, the encryption util's public key and the
 * camera size, posts the request through LivenessApi and delivers the response on the Android main
 * thread. The no-argument getInstance returns null until the four-argument one has run.
 */
package com.ixnolin.faceet.liveness.business.helpers.network;

import android.graphics.Bitmap;
import android.util.Size;

import com.google.gson.Gson;
import com.ixnolin.faceet.liveness.business.models.Landmark;
import com.ixnolin.faceet.liveness.business.models.network.CameraSizeRequestDto;
import com.ixnolin.faceet.liveness.business.models.network.Liveness3DRequestDto;
import com.ixnolin.faceet.liveness.business.models.network.Liveness3DResponseDto;
import com.ixnolin.faceet.liveness.utils.EncryptionUtil;
import com.ixnolin.faceet.liveness.utils.ImageUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.util.encoders.Base64;

import retrofit2.Response;

public final class RequestFactory {
    private static RequestFactory INSTANCE;

    private final RetrofitService service;
    private final EncryptionUtil encryptionUtil;

    private RequestFactory(String url, String apiKey, String domain, String pin) {
        RetrofitService.Builder builder = new RetrofitService.Builder()
                .apiUrl(url)
                .domain(domain)
                .pin(pin)
                .addInterceptor(new HeaderInterceptor(apiKey));
        this.service = builder.build();
        this.encryptionUtil = EncryptionUtil.getInstance();
    }

    public static RequestFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Only the first call's arguments take effect; later calls return the existing instance
     * unchanged.
     */
    public static RequestFactory getInstance(String url, String apiKey, String domain, String pin) {
        if (INSTANCE == null) {
            INSTANCE = new RequestFactory(url, apiKey, domain, pin);
        }
        return INSTANCE;
    }

    public Observable<Response<Liveness3DResponseDto>> liveness3D(List<List<Landmark>> faceEvidences, Bitmap auditTrailBitmap, String nationalCode, Size cameraSize) throws IOException {
        byte[] plainBytes = new Gson().toJson(faceEvidences).getBytes(StandardCharsets.UTF_8);
        byte[] encryptedBytes;
        if (plainBytes != null && plainBytes.length != 0) {
            // AES/CBC with padding, keyed by the encryption util's secret key
            BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
            cipher.init(true, new KeyParameter(this.encryptionUtil.secretKey));
            // getOutputSize gives an upper bound that includes PKCS7 padding, which always adds 1
            // to 16 bytes; for example, 100 JSON bytes pad to 112 and 32 bytes pad to 48.
            int outputSize = cipher.getOutputSize(plainBytes.length);
            encryptedBytes = new byte[outputSize];
            int processedLength = cipher.processBytes(plainBytes, 0, plainBytes.length, encryptedBytes, 0);
            int finalLength;
            try {
                // doFinal writes the padded last block after the bytes that processBytes already
                // emitted.
                finalLength = cipher.doFinal(encryptedBytes, processedLength);
            } catch (InvalidCipherTextException e) {
                // Padding failures surface as IOException, the only checked exception this method
                // declares.
                throw new IOException(e);
            }
            int totalLength = processedLength + finalLength;
            // Trimming to the real length when the ciphertext is shorter than the bound keeps
            // unused trailing bytes out of the Base64 text.
            if (totalLength < outputSize) {
                byte[] trimmedBytes = new byte[totalLength];
                System.arraycopy(encryptedBytes, 0, trimmedBytes, 0, totalLength);
                encryptedBytes = trimmedBytes;
            }
        } else {
            encryptedBytes = new byte[0];
        }
        final String cipherMessage = new String(Base64.encode(encryptedBytes));
        String auditTrailImage = ImageUtils.toBase64(auditTrailBitmap);
        // cameraSize must be non-null here.
        final CameraSizeRequestDto cameraSizeRequestDto = new CameraSizeRequestDto(cameraSize.getWidth(), cameraSize.getHeight());
        Liveness3DRequestDto liveness3DRequestDto = new Liveness3DRequestDto(
                cipherMessage,
                auditTrailImage,
                nationalCode,
                this.encryptionUtil.publicKey,
                cameraSizeRequestDto);
        // A new API proxy is created on each call, and the network call itself subscribes on the
        // io scheduler set in RetrofitService.
        return this.service.create(LivenessApi.class)
                .liveness3D(liveness3DRequestDto)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public RetrofitService getService() {
        return service;
    }
}
