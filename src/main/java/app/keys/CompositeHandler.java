/*
 * Gathers many unrelated callback interfaces into one class whose constructor fixes an integer
 * kind; each method that reads kind picks its behaviour from it. parseKey turns Tink
 * ProtoKeySerialization records into typed keys for AES-CMAC, AES-EAX, AES-GCM, AES-GCM-SIV,
 * ChaCha20-Poly1305, XChaCha20-Poly1305 and HMAC, relying on parseAesCmacKey and the static enum
 * mappers at the end. Other methods pad views for window insets, pick a map type for Gson, route
 * transition events, or forward to Apache MINA SSHD default constants without looking at kind. The
 * class keeps no state besides kind.
 */
package app.keys;

import com.google.crypto.tink.aead.AesEaxParameters;
import com.google.crypto.tink.aead.ChaCha20Poly1305Key;
import com.google.crypto.tink.aead.AesEaxKey;
import com.google.crypto.tink.aead.AesGcmParameters;
import com.google.crypto.tink.aead.AesGcmSivParameters;
import com.google.crypto.tink.aead.XChaCha20Poly1305Key;

import android.view.View;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import com.google.crypto.tink.util.SecretBytes;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import com.google.crypto.tink.SecretKeyAccess;

import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.LinkedTreeMap;

import com.google.crypto.tink.Key;
import com.google.crypto.tink.InsecureSecretKeyAccess;

import androidx.transition.Transition;

import androidx.core.graphics.Insets;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import com.google.crypto.tink.mac.AesCmacParameters;
import com.google.crypto.tink.mac.AesCmacKey;
import com.google.crypto.tink.mac.HmacParameters;
import com.google.crypto.tink.mac.HmacKey;
import com.google.crypto.tink.internal.KeyParser;

import org.apache.sshd.common.channel.AbstractChannel;
import org.apache.sshd.common.channel.Channel;
import org.apache.sshd.common.channel.throttle.ChannelStreamWriter;
import org.apache.sshd.common.channel.throttle.ChannelStreamWriterResolver;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.util.io.LineDataConsumer;
import org.apache.sshd.common.util.io.functors.IOFunction;
import org.apache.sshd.server.forward.AgentForwardingFilter;
import org.apache.sshd.server.forward.X11ForwardingFilter;
import org.apache.sshd.sftp.client.SftpErrorDataHandler;

import com.google.crypto.tink.aead.AesGcmKey;
import com.google.crypto.tink.aead.AesGcmSivKey;
import com.google.crypto.tink.aead.ChaCha20Poly1305Parameters;
import com.google.crypto.tink.aead.XChaCha20Poly1305Parameters;
import com.google.crypto.tink.proto.HashType;
import com.google.crypto.tink.proto.OutputPrefixType;


import com.google.crypto.tink.internal.ProtoKeySerialization;




/**
 * The kind values tested are 3 for onApplyWindowInsets, 6 to 10 and 12 for parseKey, 17 for
 * consume, 22 to 25 for dispatch, and 27 and 28 for construct; every method sends any other value
 * to its default branch, so kind 3 passed to parseKey parses an HMAC key.
 */
public final class CompositeHandler implements IOFunction, OnApplyWindowInsetsListener, KeyParser.KeyParsingFunction<ProtoKeySerialization>, AbstractChannel.PacketValidator, ChannelStreamWriterResolver, LineDataConsumer, AgentForwardingFilter, X11ForwardingFilter, SftpErrorDataHandler, ObjectConstructor {
	// Selects which of the merged behaviours this instance performs
	public final int kind;

	/**
	 * No range check is made; an unlisted kind is accepted and just selects each method's default
	 * branch.
	 */
	public CompositeHandler(int i) {
		this.kind = i;
	}

	/**
	 * Checks the type URL, decodes the proto value with an empty extension registry, then builds
	 * AesCmacParameters from the key byte length, tag size and prefix variant before wrapping the
	 * key bytes with the serialization's ID requirement.
	 */
	private final Key parseAesCmacKey(ProtoKeySerialization serializedKey) throws GeneralSecurityException {
		SecretKeyAccess access = InsecureSecretKeyAccess.get();
		// A mismatched URL skips the try block and ends at the IllegalArgumentException below, so
		// it is never turned into a GeneralSecurityException.
		if (serializedKey.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
			try {
				ByteString bytes = serializedKey.getValue();
				com.google.crypto.tink.proto.AesCmacKey aesCmacKeyProto = com.google.crypto.tink.proto.AesCmacKey.parseFrom(bytes, ExtensionRegistryLite.getEmptyRegistry());
				// Any nonzero version stops parsing before parameters are built.
				if (aesCmacKeyProto.getVersion() != 0) {
					throw new GeneralSecurityException("Only version 0 keys are accepted");
				}
				AesCmacParameters.Builder parametersBuilder = AesCmacParameters.builder();
				// The key size is the raw length of the key value, so a 16-byte value gives 16; no
				// local range check is made on it.
				int size = aesCmacKeyProto.getKeyValue().size();
				parametersBuilder.setKeySizeBytes(size);
				int tagSize = aesCmacKeyProto.getParams().getTagSize();
				// Tag sizes 10 through 16 inclusive pass; 9 or 17 fail here with the size in the
				// message.
				if (tagSize < 10 || 16 < tagSize) {
					throw new GeneralSecurityException("Invalid tag size for AesCmacParameters: " + tagSize);
				}
				parametersBuilder.setTagSizeBytes(tagSize);
				// An unknown prefix type makes toCmacVariant throw a GeneralSecurityException,
				// which the catch below does not intercept.
				parametersBuilder.setVariant(toCmacVariant(serializedKey.getOutputPrefixType()));
				AesCmacParameters cmacParameters = parametersBuilder.build();
				AesCmacKey.Builder keyBuilder = AesCmacKey.builder();
				keyBuilder.setParameters(cmacParameters);
				// SecretBytes.copyFrom needs the access token fetched at the top of the method.
				keyBuilder.setAesKeyBytes(SecretBytes.copyFrom(aesCmacKeyProto.getKeyValue().toByteArray(), access));
				Integer idRequirement = serializedKey.getIdRequirementOrNull();
				keyBuilder.setIdRequirement(idRequirement);
				return keyBuilder.build();
			} catch (InvalidProtocolBufferException | IllegalArgumentException e) {
				throw new GeneralSecurityException("Parsing AesCmacKey failed");
			}
		}
		throw new IllegalArgumentException("Wrong type URL in call to AesCmacParameters.parseParameters");
	}

	/**
	 * Returns its argument unchanged for every kind.
	 */
	@Override  // org.apache.sshd.common.util.io.functors.IOFunction
	public final Object apply(Object obj) {
		return obj;
	}

	/**
	 * Forwarding decisions are delegated to the library's DEFAULT filter with both arguments
	 * unchanged; kind plays no part.
	 */
	@Override  // org.apache.sshd.server.forward.AgentForwardingFilter
	public final boolean canForwardAgent(Session session, String str) {
		return AgentForwardingFilter.DEFAULT.canForwardAgent(session, str);
	}

	/**
	 * Same delegation as agent forwarding, using the X11 filter's DEFAULT.
	 */
	@Override  // org.apache.sshd.server.forward.X11ForwardingFilter
	public final boolean canForwardX11(Session session, String str) {
		return X11ForwardingFilter.DEFAULT.canForwardX11(session, str);
	}

	/**
	 * Kind 17 hands the line to IGNORE; every other kind hands it to FAIL, and any IOException
	 * raised there reaches the caller.
	 */
	@Override  // org.apache.sshd.common.util.io.LineDataConsumer
	public final void consume(CharSequence charSequence) throws IOException {
		switch (this.kind) {
			case 17:
				LineDataConsumer.IGNORE.consume(charSequence);
				return;
			default:
				LineDataConsumer.FAIL.consume(charSequence);
				return;
		}
	}

	/**
	 * The error bytes, offset and length are discarded and nothing is recorded.
	 */
	@Override  // org.apache.sshd.sftp.client.SftpErrorDataHandler
	public final void errorData(byte[] bArr, int i, int i2) {
	}

	/**
	 * Each call builds a new empty map: kind 27 a LinkedTreeMap constructed with true, kind 28 a
	 * LinkedHashMap that keeps insertion order, and any other kind a TreeMap, which orders by
	 * natural key order and so needs mutually comparable keys.
	 */
	@Override  // com.google.gson.internal.ObjectConstructor
	public final Object construct() {
		switch (this.kind) {
			case 27:
				return new LinkedTreeMap(true);
			case 28:
				return new LinkedHashMap();
			default:
				return new TreeMap();
		}
	}

	/**
	 * Delegates to AbstractChannel's default validator with all three arguments passed through.
	 */
	@Override  // org.apache.sshd.common.channel.AbstractChannel.PacketValidator
	public final boolean isValid(long j, long j2, boolean z) {
		return AbstractChannel.DEFAULT_PACKET_VALIDATOR.isValid(j, j2, z);
	}

	/**
	 * Forwards one transition event to the listener: kind 22 calls onTransitionStart, 23
	 * onTransitionEnd, 24 onTransitionCancel, 25 onTransitionPause, and any other kind
	 * onTransitionResume.
	 */
	public final void dispatch(Transition.TransitionListener channelEventSink, Transition channelEvent, boolean z) {
		int value = this.kind;
		if(value == 25) {
			channelEventSink.onTransitionPause(channelEvent);
		} else if(value == 24) {
			channelEventSink.onTransitionCancel(channelEvent);
		} else  if(value == 23) {
			channelEventSink.onTransitionEnd(channelEvent);
		} else if(value == 22) {
			channelEventSink.onTransitionStart(channelEvent);
		} else {  
			channelEventSink.onTransitionResume(channelEvent);
		}
	}

	/**
	 * Each branch runs in the same order: check the type URL, decode the proto with an empty
	 * extension registry, reject nonzero versions, validate size fields where the format has them,
	 * map the output prefix type to a variant, then build the key from bytes copied under
	 * InsecureSecretKeyAccess and the serialization's ID requirement. A URL mismatch throws
	 * IllegalArgumentException before decoding; the checks shown after it throw
	 * GeneralSecurityException or its subclass InvalidAlgorithmParameterException.
	 */
	public Key parseKey(ProtoKeySerialization input, SecretKeyAccess secretKeyAccess) throws GeneralSecurityException {
		switch (this.kind) {
			case 12:
				return parseAesCmacKey(input);
			case 6: {
				SecretKeyAccess access = InsecureSecretKeyAccess.get();
				if (!input.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.AesEaxKey")) {
					throw new IllegalArgumentException("Wrong type URL in call to AesEaxParameters.parseParameters");
				}
				try {
					com.google.crypto.tink.proto.AesEaxKey keyProto = com.google.crypto.tink.proto.AesEaxKey.parseFrom(input.getValue(), ExtensionRegistryLite.getEmptyRegistry());
					if (keyProto.getVersion() != 0) {
						throw new GeneralSecurityException("Only version 0 keys are accepted");
					}
					AesEaxParameters.Variant variant = AesEaxParameters.Variant.NO_PREFIX;
					int keySizeBytes = keyProto.getKeyValue().size();
					// Only 16, 24 or 32 bytes pass, so a 20-byte key fails here; this subclass of
					// GeneralSecurityException is not caught below, which only takes
					// InvalidProtocolBufferException, so it reaches the caller unwrapped.
					if (keySizeBytes != 16 && keySizeBytes != 24 && keySizeBytes != 32) {
						throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", Integer.valueOf(keySizeBytes)));
					}
					int ivSizeBytes = keyProto.getParams().getIvSize();
					// The IV size comes from the proto params and must be 12 or 16; the tag size
					// is fixed at 16 when the parameters are built.
					if (ivSizeBytes != 12 && ivSizeBytes != 16) {
						throw new GeneralSecurityException(String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes", Integer.valueOf(ivSizeBytes)));
					}
					OutputPrefixType outputPrefixTypeProto = input.getOutputPrefixType();
					// The switch uses enum ordinals: 1 is TINK, 2 (LEGACY) and 4 (CRUNCHY) both
					// map to CRUNCHY, and 3 (RAW) keeps the NO_PREFIX default set above; ordinal 0
					// (UNKNOWN_PREFIX) and anything else throws.
					switch (outputPrefixTypeProto.ordinal()) {
						case 1:
							variant = AesEaxParameters.Variant.TINK;
							break;
						case 2:
						case 4:
							variant = AesEaxParameters.Variant.CRUNCHY;
							break;
						case 3:
							break;
						default:
							throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixTypeProto.getNumber());
					}
					AesEaxParameters eaxParameters = AesEaxParameters.builder().setKeySizeBytes(keySizeBytes).setIvSizeBytes(ivSizeBytes).setTagSizeBytes(16).setVariant(variant).build();
					AesEaxKey.Builder keyBuilder = AesEaxKey.builder();
					keyBuilder.setParameters(eaxParameters);
					keyBuilder.setKeyBytes(SecretBytes.copyFrom(keyProto.getKeyValue().toByteArray(), access));
					// The ID requirement is copied from the serialization, not derived from the
					// variant.
					keyBuilder.setIdRequirement(input.getIdRequirementOrNull());
					return keyBuilder.build();
				} catch (InvalidProtocolBufferException e) {
					// Only decode failures are wrapped here, with a fixed message and no cause.
					throw new GeneralSecurityException("Parsing AesEaxcKey failed");
				}
			}
			case 7: {
				SecretKeyAccess access = InsecureSecretKeyAccess.get();
				if (!input.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
					throw new IllegalArgumentException("Wrong type URL in call to AesGcmParameters.parseParameters");
				}
				try {
					com.google.crypto.tink.proto.AesGcmKey keyProto = com.google.crypto.tink.proto.AesGcmKey.parseFrom(input.getValue(), ExtensionRegistryLite.getEmptyRegistry());
					if (keyProto.getVersion() != 0) {
						throw new GeneralSecurityException("Only version 0 keys are accepted");
					}
					AesGcmParameters.Variant parameterVariant = AesGcmParameters.Variant.NO_PREFIX;
					int keySizeBytes = keyProto.getKeyValue().size();
					// Same 16, 24 or 32-byte rule as the EAX branch.
					if (keySizeBytes != 16 && keySizeBytes != 24 && keySizeBytes != 32) {
						throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", Integer.valueOf(keySizeBytes)));
					}
					OutputPrefixType outputPrefixTypeProto = input.getOutputPrefixType();
					// Same ordinal mapping as the EAX branch.
					switch (outputPrefixTypeProto.ordinal()) {
						case 1:
							parameterVariant = AesGcmParameters.Variant.TINK;
							break;
						case 2:
						case 4:
							parameterVariant = AesGcmParameters.Variant.CRUNCHY;
							break;
						case 3:
							break;
						default:
							throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixTypeProto.getNumber());
					}
					// This branch reads no IV or tag size from the proto; 12 and 16 are fixed
					// here.
					AesGcmParameters gcmParameters = AesGcmParameters.builder().setKeySizeBytes(keySizeBytes).setIvSizeBytes(12).setTagSizeBytes(16).setVariant(parameterVariant).build();
					AesGcmKey.Builder keyBuilder = AesGcmKey.builder();
					keyBuilder.setParameters(gcmParameters);
					keyBuilder.setKeyBytes(SecretBytes.copyFrom(keyProto.getKeyValue().toByteArray(), access));
					keyBuilder.setIdRequirement(input.getIdRequirementOrNull());
					return keyBuilder.build();
				} catch (InvalidProtocolBufferException e) {
					throw new GeneralSecurityException("Parsing AesGcmKey failed");
				}
			}
			case 8: {
				SecretKeyAccess access = InsecureSecretKeyAccess.get();
				if (!input.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.AesGcmSivKey")) {
					throw new IllegalArgumentException("Wrong type URL in call to AesGcmSivParameters.parseParameters");
				}
				try {
					com.google.crypto.tink.proto.AesGcmSivKey keyProto = com.google.crypto.tink.proto.AesGcmSivKey.parseFrom(input.getValue(), ExtensionRegistryLite.getEmptyRegistry());
					if (keyProto.getVersion() != 0) {
						throw new GeneralSecurityException("Only version 0 keys are accepted");
					}
					AesGcmSivParameters.Variant parameterVariant = AesGcmSivParameters.Variant.NO_PREFIX;
					int keySizeBytes = keyProto.getKeyValue().size();
					// GCM-SIV accepts only 16 or 32 bytes, so a 24-byte key that EAX or GCM would
					// take is rejected here.
					if (keySizeBytes != 16 && keySizeBytes != 32) {
						throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported", Integer.valueOf(keySizeBytes)));
					}
					OutputPrefixType outputPrefixTypeProto = input.getOutputPrefixType();
					switch (outputPrefixTypeProto.ordinal()) {
						case 1:
							parameterVariant = AesGcmSivParameters.Variant.TINK;
							break;
						case 2:
						case 4:
							parameterVariant = AesGcmSivParameters.Variant.CRUNCHY;
							break;
						case 3:
							break;
						default:
							throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixTypeProto.getNumber());
					}
					// Only key size and variant are set; IV and tag sizes are not configured in
					// this branch.
					AesGcmSivParameters gcmSivParameters = AesGcmSivParameters.builder().setKeySizeBytes(keySizeBytes).setVariant(parameterVariant).build();
					AesGcmSivKey.Builder keyBuilder = AesGcmSivKey.builder();
					keyBuilder.setParameters(gcmSivParameters);
					keyBuilder.setKeyBytes(SecretBytes.copyFrom(keyProto.getKeyValue().toByteArray(), access));
					keyBuilder.setIdRequirement(input.getIdRequirementOrNull());
					return keyBuilder.build();
				} catch (InvalidProtocolBufferException e) {
					throw new GeneralSecurityException("Parsing AesGcmSivKey failed");
				}
			}
			case 9: {
				SecretKeyAccess access = InsecureSecretKeyAccess.get();
				if(!input.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key")) {
					throw new IllegalArgumentException("Wrong type URL in call to ChaCha20Poly1305Parameters.parseParameters");
				}
				try {
					com.google.crypto.tink.proto.ChaCha20Poly1305Key keyProto = com.google.crypto.tink.proto.ChaCha20Poly1305Key.parseFrom(input.getValue(), ExtensionRegistryLite.getEmptyRegistry());
					if (keyProto.getVersion() != 0) {
						throw new GeneralSecurityException("Only version 0 keys are accepted");
					}
					// No key-size check happens in this branch; the variant is assigned in every
					// non-throwing case, with RAW (ordinal 3) set explicitly to NO_PREFIX.
					OutputPrefixType outputPrefixTypeProto = input.getOutputPrefixType();
					ChaCha20Poly1305Parameters.Variant variant;
					switch (outputPrefixTypeProto.ordinal()) {
						case 1:
							variant = ChaCha20Poly1305Parameters.Variant.TINK;
							break;
						case 2:
						case 4:
							variant = ChaCha20Poly1305Parameters.Variant.CRUNCHY;
							break;
						case 3:
							variant = ChaCha20Poly1305Parameters.Variant.NO_PREFIX;
							break;
						default:
							throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixTypeProto.getNumber());
					}
					// create takes the variant, key bytes and ID requirement directly, so no
					// parameters builder is needed.
					return ChaCha20Poly1305Key.create(variant, SecretBytes.copyFrom(keyProto.getKeyValue().toByteArray(), access), input.getIdRequirementOrNull());
				} catch (InvalidProtocolBufferException e) {
					throw new GeneralSecurityException("Parsing ChaCha20Poly1305Key failed");
				}
			}
			case 10: {
				SecretKeyAccess access = InsecureSecretKeyAccess.get();
				if(!input.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
					throw new IllegalArgumentException("Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters");
				}
				try {
					com.google.crypto.tink.proto.XChaCha20Poly1305Key keyProto = com.google.crypto.tink.proto.XChaCha20Poly1305Key.parseFrom(input.getValue(), ExtensionRegistryLite.getEmptyRegistry());
					if (keyProto.getVersion() != 0) {
						throw new GeneralSecurityException("Only version 0 keys are accepted");
					}
					// Same prefix mapping as the ChaCha20-Poly1305 branch.
					OutputPrefixType outputPrefixTypeProto = input.getOutputPrefixType();
					XChaCha20Poly1305Parameters.Variant variant;
					switch (outputPrefixTypeProto.ordinal()) {
						case 1:
							variant = XChaCha20Poly1305Parameters.Variant.TINK;
							break;
						case 2:
						case 4:
							variant = XChaCha20Poly1305Parameters.Variant.CRUNCHY;
							break;
						case 3:
							variant = XChaCha20Poly1305Parameters.Variant.NO_PREFIX;
							break;
						default:
							throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixTypeProto.getNumber());
					}
					return XChaCha20Poly1305Key.create(variant, SecretBytes.copyFrom(keyProto.getKeyValue().toByteArray(), access), input.getIdRequirementOrNull());
				} catch (InvalidProtocolBufferException e) {
					throw new GeneralSecurityException("Parsing XChaCha20Poly1305Key failed");
				}
			}
			// Any kind not matched above, including 0 and negatives, parses an HMAC key.
			default: {
				SecretKeyAccess access = InsecureSecretKeyAccess.get();
				if(!input.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
					throw new IllegalArgumentException("Wrong type URL in call to HmacProtoSerialization.parseKey");
				}
				try {
					com.google.crypto.tink.proto.HmacKey keyProto = com.google.crypto.tink.proto.HmacKey.parseFrom(input.getValue(), ExtensionRegistryLite.getEmptyRegistry());
					if (keyProto.getVersion() != 0) {
						throw new GeneralSecurityException("Only version 0 keys are accepted");
					}
					HmacParameters.Builder builder = HmacParameters.builder();
					// Key and tag sizes come straight from the proto with no local range check.
					builder.setKeySizeBytes(keyProto.getKeyValue().size());
					builder.setTagSizeBytes(keyProto.getParams().getTagSize());
					// Hash and prefix mapping use the static helpers below; unlike the ordinal
					// switches above, LEGACY keeps its own variant here.
					builder.setHashType(toHashType(keyProto.getParams().getHash()));
					builder.setVariant(toHmacVariant(input.getOutputPrefixType()));
					HmacParameters hmacSettings = builder.build();
					HmacKey.Builder keyBuilder = HmacKey.builder();
					keyBuilder.setParameters(hmacSettings);
					keyBuilder.setKeyBytes(SecretBytes.copyFrom(keyProto.getKeyValue().toByteArray(), access));
					keyBuilder.setIdRequirement(input.getIdRequirementOrNull());
					return keyBuilder.build();
				} catch (InvalidProtocolBufferException | IllegalArgumentException e) {
					throw new GeneralSecurityException("Parsing HmacKey failed");
				}
			}
		}
	}

	/**
	 * Kind 3 pads left, top and right by barInsets and returns the incoming insets; with
	 * imeInsets.bottom 300 and barInsets.bottom 48 the bottom padding is 300, and with
	 * imeInsets.bottom 0 it is 48. Every other kind pads by barInsets alone and returns CONSUMED
	 * instead of the incoming insets.
	 */
	@Override  // compat.InsetsListener
	public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
		switch (this.kind) {
			case 3: {
				Insets imeInsets = insets.getInsets(8);
				Insets barInsets = insets.getInsets(7);
				// Bottom padding covers whichever of the two inset types is larger
				int max = Math.max(imeInsets.bottom, barInsets.bottom);
				view.setPadding(barInsets.left, barInsets.top, barInsets.right, max);
				return insets;
			}
			default: {
				Insets barInsets = insets.getInsets(7);
				view.setPadding(barInsets.left, barInsets.top, barInsets.right, barInsets.bottom);
				return WindowInsetsCompat.CONSUMED;
			}
		}
	}

	/**
	 * Always resolves through the NONE resolver, passing the channel and byte through.
	 */
	@Override  // org.apache.sshd.common.channel.throttle.ChannelStreamWriterResolver
	public final ChannelStreamWriter resolveChannelStreamWriter(Channel channel, byte b) {
		return ChannelStreamWriterResolver.NONE.resolveChannelStreamWriter(channel, b);
	}

	// Tink keeps these three mappings private (HmacProtoSerialization, AesCmacProtoSerialization).
	private static HmacParameters.HashType toHashType(HashType hash) throws GeneralSecurityException {
		// Maps the five proto hash values to HmacParameters.HashType; any other value throws
		// GeneralSecurityException carrying its proto number, and a null argument fails the switch
		// with NullPointerException.
		switch (hash) {
			case SHA1:
				return HmacParameters.HashType.SHA1;
			case SHA224:
				return HmacParameters.HashType.SHA224;
			case SHA256:
				return HmacParameters.HashType.SHA256;
			case SHA384:
				return HmacParameters.HashType.SHA384;
			case SHA512:
				return HmacParameters.HashType.SHA512;
			default:
				throw new GeneralSecurityException("Unable to parse HashType: " + hash.getNumber());
		}
	}

	private static HmacParameters.Variant toHmacVariant(OutputPrefixType outputPrefixType) throws GeneralSecurityException {
		// Unlike the ordinal switches in parseKey, LEGACY maps to its own LEGACY variant and RAW
		// to NO_PREFIX; UNKNOWN_PREFIX and any other value throw.
		switch (outputPrefixType) {
			case TINK:
				return HmacParameters.Variant.TINK;
			case CRUNCHY:
				return HmacParameters.Variant.CRUNCHY;
			case LEGACY:
				return HmacParameters.Variant.LEGACY;
			case RAW:
				return HmacParameters.Variant.NO_PREFIX;
			default:
				throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType.getNumber());
		}
	}

	private static AesCmacParameters.Variant toCmacVariant(OutputPrefixType outputPrefixType) throws GeneralSecurityException {
		// Same mapping as toHmacVariant but into AesCmacParameters.Variant, used only by
		// parseAesCmacKey.
		switch (outputPrefixType) {
			case TINK:
				return AesCmacParameters.Variant.TINK;
			case CRUNCHY:
				return AesCmacParameters.Variant.CRUNCHY;
			case LEGACY:
				return AesCmacParameters.Variant.LEGACY;
			case RAW:
				return AesCmacParameters.Variant.NO_PREFIX;
			default:
				throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType.getNumber());
		}
	}
}
