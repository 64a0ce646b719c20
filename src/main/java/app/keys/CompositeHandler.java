package app.keys;

import aead.AeadVariants;
import aead.ChaCha20Poly1305KeyCreator;
import aead.EaxParameters;
import aead.GcmParameters;
import aead.GcmSivParameters;
import aead.XChaCha20Poly1305KeyCreator;

import android.view.View;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.sytator.ui.connection.ConnectionActivity;
import com.sytator.ui.settings.SettingsActivity;

import common.ActionHost;

import compat.InsetsConsumer;
import compat.InsetsListener;
import compat.InsetsWrapper;

import connection.ConnectionHandler;
import connection.ReusableBuffer;

import core.KeyParameters;
import core.SerializationSpec;

import events.ChannelEvent;
import events.ChannelEventHandler;
import events.ChannelEventSink;

import graphics.InsetValues;

import java.io.StreamCorruptedException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import mac.CmacParameters;
import mac.HmacMapper;
import mac.HmacSettings;
import mac.OutputVariant;
import mac.PrefixTypeMapper;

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

import proto.AesCmacKeyProto;
import proto.AesEaxKeyProto;
import proto.AesGcmKeyProto;
import proto.AesGcmSivKeyProto;
import proto.ChaCha20Poly1305KeyProto;
import proto.HmacKeyProto;
import proto.OutputPrefixTypeProto;
import proto.XChaCha20Poly1305KeyProto;

import registry.CacheHelper;

import serialization.SerializedKey;

import text.MessageFormatter;

import ui.ViewAttachable;

import app.calendar.MenuActionHelper;

/**
 * One class serves many unrelated roles, and the constructor's kind picks the behaviour for each
 * role. Callers must pass a kind that matches the interface they use. For example, parseKey with
 * kind 12 parses AES-CMAC keys.
 */
public final class CompositeHandler implements IOFunction, InsetsListener, ViewAttachable, AbstractChannel.PacketValidator, ChannelStreamWriterResolver, LineDataConsumer, AgentForwardingFilter, X11ForwardingFilter, SftpErrorDataHandler, ChannelEventHandler, ConnectionHandler {
	// Selects which of the merged behaviours this instance performs
	public final int kind;

	/**
	 * Kind is never validated. An unknown value falls into the default branch of each switch.
	 */
	public CompositeHandler(int i) {
		this.kind = i;
	}

	/**
	 * This parser performs the same version-0 and type-URL checks as parseKey. It also validates
	 * the tag size before building parameters.
	 */
	private final KeyParameters parseAesCmacKey(SerializedKey serializedKey) throws GeneralSecurityException {
		SerializationSpec access = SerializationSpec.INSTANCE;
		// A wrong type URL skips the try entirely and ends in the IllegalArgumentException thrown
		// at the bottom.
		if (((String) serializedKey.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
			try {
				ByteString bytes = (ByteString) serializedKey.value;
				AesCmacKeyProto aesCmacKeyProto = AesCmacKeyProto.parseFrom(bytes, ExtensionRegistryLite.getEmptyRegistry());
				// Any version other than 0 is rejected before any key material is read.
				if (aesCmacKeyProto.getVersion() != 0) {
					throw new GeneralSecurityException("Only version 0 keys are accepted");
				}
				CacheHelper cacheHelper = new CacheHelper(20, false);
				cacheHelper.first = null;
				cacheHelper.second = null;
				cacheHelper.third = OutputVariant.CMAC_DEFAULT;
				int size = aesCmacKeyProto.getKeyValue().size();
				cacheHelper.setKeySize(size);
				int tagSize = aesCmacKeyProto.getParams().getTagSize();
				// The tag size must be between 10 and 16 inclusive. A value of 9 or 17 throws.
				if (tagSize < 10 || 16 < tagSize) {
					throw new GeneralSecurityException(MessageFormatter.format(tagSize, "Invalid tag size for AesCmacParameters: "));
				}
				cacheHelper.second = Integer.valueOf(tagSize);
				// This overrides the CMAC_DEFAULT variant set above with the one derived from the
				// key's prefix type.
				cacheHelper.third = PrefixTypeMapper.toVariant((OutputPrefixTypeProto) serializedKey.outputPrefixType);
				CmacParameters cmacParameters = cacheHelper.buildAesCmacParameters();
				CacheHelper cacheHelper2 = new CacheHelper(19, false);
				cacheHelper2.second = null;
				cacheHelper2.third = null;
				cacheHelper2.first = cmacParameters;
				cacheHelper2.second = ActionHost.toSecret(aesCmacKeyProto.getKeyValue().toByteArray(), access);
				Integer idRequirement = (Integer) serializedKey.idRequirement;
				cacheHelper2.third = idRequirement;
				return cacheHelper2.buildAesCmacKey();
			} catch (InvalidProtocolBufferException | IllegalArgumentException e) {
				throw new GeneralSecurityException("Parsing AesCmacKey failed");
			}
		}
		throw new IllegalArgumentException("Wrong type URL in call to AesCmacParameters.parseParameters");
	}

	/**
	 * The kind is ignored, so every instance behaves the same for this interface.
	 */
	@Override  // org.apache.sshd.common.util.io.functors.IOFunction
	public final Object apply(Object obj) {
		return IOFunction.a(obj);
	}

	@Override  // org.apache.sshd.server.forward.AgentForwardingFilter
	public final boolean canForwardAgent(Session session, String str) {
		return AgentForwardingFilter.i(session, str);
	}

	@Override  // org.apache.sshd.server.forward.X11ForwardingFilter
	public final boolean canForwardX11(Session session, String str) {
		return X11ForwardingFilter.r(session, str);
	}

	@Override  // org.apache.sshd.common.util.io.LineDataConsumer
	public final void consume(CharSequence charSequence) throws StreamCorruptedException {
		// Kind 17 calls LineDataConsumer.b and every other kind calls LineDataConsumer.g.
		switch (this.kind) {
			case 17:
				LineDataConsumer.b(charSequence);
				return;
			default:
				LineDataConsumer.g(charSequence);
				return;
		}
	}

	@Override  // org.apache.sshd.sftp.client.SftpErrorDataHandler
	public final void errorData(byte[] bArr, int i, int i2) {
		SftpErrorDataHandler.c(i, bArr, i2);
	}

	/**
	 * Kind 27 yields a ReusableBuffer and kind 28 an insertion-ordered map. Every other kind
	 * yields a key-sorted TreeMap.
	 */
	@Override  // connection.ConnectionHandler
	public final Object create() {
		switch (this.kind) {
			case 27:
				return new ReusableBuffer(true);
			case 28:
				return new LinkedHashMap();
			default:
				// A TreeMap with natural ordering needs mutually comparable keys, and a null key
				// throws NullPointerException on insert.
				return new TreeMap();
		}
	}

	@Override  // org.apache.sshd.common.channel.AbstractChannel.PacketValidator
	public final boolean isValid(long j, long j2, boolean z) {
		return AbstractChannel.O(j, j2, z);
	}

	@Override  // events.ChannelEventHandler
	public final void dispatch(ChannelEventSink channelEventSink, ChannelEvent channelEvent, boolean z) {
		// Kind 22 starts, 23 ends, 24 cancels and 25 pauses. Every other kind resumes. The boolean
		// argument is never read.
		int value = this.kind;
		if(value == 25) {
			channelEventSink.onPause();
		} else if(value == 24) {
			channelEventSink.onCancel(channelEvent);
		} else  if(value == 23) {
			channelEventSink.onEnd(channelEvent);
		} else if(value == 22) {
			channelEventSink.onStart(channelEvent);
		} else {  
			channelEventSink.onResume();
		}
	}

	/**
	 * Kind selects the key type: 12 is AES-CMAC, 6 is EAX, 7 is GCM, 8 is GCM-SIV, 9 is
	 * ChaCha20Poly1305 and 10 is XChaCha20Poly1305. Any other kind parses an HMAC key.
	 */
	public KeyParameters parseKey(SerializedKey input) throws GeneralSecurityException {
		switch (this.kind) {
			case 12:
				return parseAesCmacKey(input);
			case 6: {
				SerializationSpec access = SerializationSpec.INSTANCE;
				// A wrong type URL is checked outside the try, so it surfaces as
				// IllegalArgumentException rather than GeneralSecurityException.
				if (!((String) input.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesEaxKey")) {
					throw new IllegalArgumentException("Wrong type URL in call to AesEaxParameters.parseParameters");
				}
				try {
					AesEaxKeyProto keyProto = AesEaxKeyProto.parseFrom((ByteString) input.value, ExtensionRegistryLite.getEmptyRegistry());
					if (keyProto.getVersion() != 0) {
						throw new GeneralSecurityException("Only version 0 keys are accepted");
					}
					AeadVariants variant = AeadVariants.EAX_NO_PREFIX;
					int keySizeBytes = keyProto.getKeyValue().size();
					// InvalidAlgorithmParameterException is a GeneralSecurityException. The catch
					// below does not intercept it, so this message reaches the caller unchanged.
					if (keySizeBytes != 16 && keySizeBytes != 24 && keySizeBytes != 32) {
						throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", Integer.valueOf(keySizeBytes)));
					}
					int ivSizeBytes = keyProto.getParams().getIvSize();
					// EAX accepts only 12- or 16-byte IVs. A 13-byte IV is rejected here before
					// any parameters are built.
					if (ivSizeBytes != 12 && ivSizeBytes != 16) {
						throw new GeneralSecurityException(String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes", Integer.valueOf(ivSizeBytes)));
					}
					OutputPrefixTypeProto outputPrefixTypeProto = (OutputPrefixTypeProto) input.outputPrefixType;
					// The mapping uses the enum ordinal, so reordering the proto enum constants
					// silently changes it. Ordinal 1 maps to TINK, 2 and 4 map to CRUNCHY, 3 keeps
					// NO_PREFIX, and any other ordinal is rejected.
					switch (outputPrefixTypeProto.ordinal()) {
						case 1:
							variant = AeadVariants.EAX_TINK;
							break;
						case 2:
						case 4:
							variant = AeadVariants.EAX_CRUNCHY;
							break;
						case 3:
							break;
						default:
							throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixTypeProto.getNumber());
					}
					// The tag size is fixed at 16 bytes and is not read from the proto.
					EaxParameters eaxParameters = new EaxParameters(keySizeBytes, ivSizeBytes, 16, variant);
					CacheHelper keyBuilder = new CacheHelper(14, false);
					keyBuilder.second = null;
					keyBuilder.third = null;
					keyBuilder.first = eaxParameters;
					keyBuilder.second = ActionHost.toSecret(keyProto.getKeyValue().toByteArray(), access);
					keyBuilder.third = (Integer) input.idRequirement;
					return keyBuilder.buildAesEaxKey();
				} catch (InvalidProtocolBufferException e) {
					throw new GeneralSecurityException("Parsing AesEaxcKey failed");
				}
			}
			case 7: {
				SerializationSpec access = SerializationSpec.INSTANCE;
				if (!((String) input.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
					throw new IllegalArgumentException("Wrong type URL in call to AesGcmParameters.parseParameters");
				}
				try {
					AesGcmKeyProto keyProto = AesGcmKeyProto.parseFrom((ByteString) input.value, ExtensionRegistryLite.getEmptyRegistry());
					if (keyProto.getVersion() != 0) {
						throw new GeneralSecurityException("Only version 0 keys are accepted");
					}
					AeadVariants parameterVariant = AeadVariants.GCM_NO_PREFIX;
					int keySizeBytes = keyProto.getKeyValue().size();
					if (keySizeBytes != 16 && keySizeBytes != 24 && keySizeBytes != 32) {
						throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", Integer.valueOf(keySizeBytes)));
					}
					OutputPrefixTypeProto outputPrefixTypeProto = (OutputPrefixTypeProto) input.outputPrefixType;
					switch (outputPrefixTypeProto.ordinal()) {
						case 1:
							parameterVariant = AeadVariants.GCM_TINK;
							break;
						case 2:
						case 4:
							parameterVariant = AeadVariants.GCM_CRUNCHY;
							break;
						case 3:
							break;
						default:
							throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixTypeProto.getNumber());
					}
					// GCM always gets a 12-byte IV and a 16-byte tag. The proto supplies only the
					// key bytes and the prefix type.
					GcmParameters gcmParameters = new GcmParameters(keySizeBytes, 12, 16, parameterVariant);
					CacheHelper keyBuilder = new CacheHelper(15, false);
					keyBuilder.second = null;
					keyBuilder.third = null;
					keyBuilder.first = gcmParameters;
					keyBuilder.second = ActionHost.toSecret(keyProto.getKeyValue().toByteArray(), access);
					keyBuilder.third = (Integer) input.idRequirement;
					return keyBuilder.buildAesGcmKey();
				} catch (InvalidProtocolBufferException e) {
					throw new GeneralSecurityException("Parsing AesGcmKey failed");
				}
			}
			case 8: {
				SerializationSpec access = SerializationSpec.INSTANCE;
				if (!((String) input.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesGcmSivKey")) {
					throw new IllegalArgumentException("Wrong type URL in call to AesGcmSivParameters.parseParameters");
				}
				try {
					AesGcmSivKeyProto keyProto = AesGcmSivKeyProto.parseFrom((ByteString) input.value, ExtensionRegistryLite.getEmptyRegistry());
					if (keyProto.getVersion() != 0) {
						throw new GeneralSecurityException("Only version 0 keys are accepted");
					}
					AeadVariants parameterVariant = AeadVariants.SIV_NO_PREFIX;
					int keySizeBytes = keyProto.getKeyValue().size();
					// GCM-SIV narrows the allowed key sizes to 16 or 32 bytes, so a 24-byte key
					// that GCM accepts fails here.
					if (keySizeBytes != 16 && keySizeBytes != 32) {
						throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported", Integer.valueOf(keySizeBytes)));
					}
					OutputPrefixTypeProto outputPrefixTypeProto = (OutputPrefixTypeProto) input.outputPrefixType;
					switch (outputPrefixTypeProto.ordinal()) {
						case 1:
							parameterVariant = AeadVariants.SIV_TINK;
							break;
						case 2:
						case 4:
							parameterVariant = AeadVariants.SIV_CRUNCHY;
							break;
						case 3:
							break;
						default:
							throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixTypeProto.getNumber());
					}
					GcmSivParameters gcmSivParameters = new GcmSivParameters(keySizeBytes, parameterVariant);
					CacheHelper keyBuilder = new CacheHelper(16, false);
					keyBuilder.second = null;
					keyBuilder.third = null;
					keyBuilder.first = gcmSivParameters;
					keyBuilder.second = ActionHost.toSecret(keyProto.getKeyValue().toByteArray(), access);
					keyBuilder.third = (Integer) input.idRequirement;
					return keyBuilder.buildAesGcmSivKey();
				} catch (InvalidProtocolBufferException e) {
					throw new GeneralSecurityException("Parsing AesGcmSivKey failed");
				}
			}
			case 9: {
				SerializationSpec access = SerializationSpec.INSTANCE;
				if(!((String) input.typeUrl).equals("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key")) {
					throw new IllegalArgumentException("Wrong type URL in call to ChaCha20Poly1305Parameters.parseParameters");
				}
				try {
					ChaCha20Poly1305KeyProto keyProto = ChaCha20Poly1305KeyProto.parseFrom((ByteString) input.value, ExtensionRegistryLite.getEmptyRegistry());
					if (keyProto.getVersion() != 0) {
						throw new GeneralSecurityException("Only version 0 keys are accepted");
					}
					OutputPrefixTypeProto outputPrefixTypeProto = (OutputPrefixTypeProto) input.outputPrefixType;
					AeadVariants variant;
					// No default is assigned here, unlike the AES cases, so each accepted ordinal
					// must set the variant explicitly.
					switch (outputPrefixTypeProto.ordinal()) {
						case 1:
							variant = AeadVariants.CHACHA_TINK;
							break;
						case 2:
						case 4:
							variant = AeadVariants.CHACHA_CRUNCHY;
							break;
						case 3:
							variant = AeadVariants.CHACHA_NO_PREFIX;
							break;
						default:
							throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixTypeProto.getNumber());
					}
					// The key length is not checked in this method and is passed to the creator as
					// given.
					return ChaCha20Poly1305KeyCreator.create(variant, ActionHost.toSecret(keyProto.getKeyValue().toByteArray(), access), (Integer) input.idRequirement);
				} catch (InvalidProtocolBufferException e) {
					throw new GeneralSecurityException("Parsing ChaCha20Poly1305Key failed");
				}
			}
			case 10: {
				SerializationSpec access = SerializationSpec.INSTANCE;
				if(!((String) input.typeUrl).equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
					throw new IllegalArgumentException("Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters");
				}
				try {
					XChaCha20Poly1305KeyProto keyProto = XChaCha20Poly1305KeyProto.parseFrom((ByteString) input.value, ExtensionRegistryLite.getEmptyRegistry());
					if (keyProto.getVersion() != 0) {
						throw new GeneralSecurityException("Only version 0 keys are accepted");
					}
					OutputPrefixTypeProto outputPrefixTypeProto = (OutputPrefixTypeProto) input.outputPrefixType;
					AeadVariants variant;
					switch (outputPrefixTypeProto.ordinal()) {
						case 1:
							variant = AeadVariants.XCHACHA_TINK;
							break;
						case 2:
						case 4:
							variant = AeadVariants.XCHACHA_CRUNCHY;
							break;
						case 3:
							variant = AeadVariants.XCHACHA_NO_PREFIX;
							break;
						default:
							throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixTypeProto.getNumber());
					}
					return XChaCha20Poly1305KeyCreator.create(variant, ActionHost.toSecret(keyProto.getKeyValue().toByteArray(), access), (Integer) input.idRequirement);
				} catch (InvalidProtocolBufferException e) {
					throw new GeneralSecurityException("Parsing XChaCha20Poly1305Key failed");
				}
			}
			// The HMAC parse also converts IllegalArgumentException from the settings builder into
			// a GeneralSecurityException.
			default: {
				SerializationSpec access = SerializationSpec.INSTANCE;
				if(!((String) input.typeUrl).equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
					throw new IllegalArgumentException("Wrong type URL in call to HmacProtoSerialization.parseKey");
				}
				try {
					HmacKeyProto keyProto = HmacKeyProto.parseFrom((ByteString) input.value, ExtensionRegistryLite.getEmptyRegistry());
					if (keyProto.getVersion() != 0) {
						throw new GeneralSecurityException("Only version 0 keys are accepted");
					}
					// Builder fields start cleared, and fourth starts at the default variant. All
					// four are then overwritten from the proto and the prefix type before build.
					MenuActionHelper builder = new MenuActionHelper(6);
					builder.first = null;
					builder.second = null;
					builder.third = null;
					builder.fourth = OutputVariant.HMAC_DEFAULT;
					builder.first = keyProto.getKeyValue().size();
					builder.second = keyProto.getParams().getTagSize();
					builder.third = HmacMapper.toHashType(keyProto.getParams().getHash());
					builder.fourth = HmacMapper.toVariant((OutputPrefixTypeProto) input.outputPrefixType);
					HmacSettings hmacSettings = builder.build();
					CacheHelper keyBuilder = new CacheHelper(21, false);
					keyBuilder.second = null;
					keyBuilder.third = null;
					keyBuilder.first = hmacSettings;
					keyBuilder.second = ActionHost.toSecret(keyProto.getKeyValue().toByteArray(), access);
					keyBuilder.third = (Integer) input.idRequirement;
					return keyBuilder.buildHmacKey();
				} catch (InvalidProtocolBufferException | IllegalArgumentException e) {
					throw new GeneralSecurityException("Parsing HmacKey failed");
				}
			}
		}
	}

	@Override  // compat.InsetsListener
	public final InsetsWrapper onApplyInsets(View view, InsetsWrapper insets) {
		// Kind 3 pads using inset types 7 and 8 and passes the insets on unchanged. Every other
		// kind pads using type 7 alone and returns CONSUMED.
		switch (this.kind) {
			case 3: {
				int i = ConnectionActivity.DEFAULT_FLAG;
				InsetsConsumer consumer = insets.impl;
				InsetValues insets8 = consumer.getInsets(8);
				InsetValues insets7 = consumer.getInsets(7);
				// Bottom padding covers whichever of the two inset types is larger
				int max = Math.max(insets8.bottom, insets7.bottom);
				// Left, top and right come from type 7 only, so type 8 affects nothing but the
				// bottom edge.
				view.setPadding(insets7.left, insets7.top, insets7.right, max);
				return insets;
			}
			default: {
				int i2 = SettingsActivity.DEFAULT_FLAG;
				InsetValues insets9 = insets.impl.getInsets(7);
				view.setPadding(insets9.left, insets9.top, insets9.right, insets9.bottom);
				// Returning CONSUMED instead of the received insets is what distinguishes this
				// branch from kind 3.
				return InsetsWrapper.CONSUMED;
			}
		}
	}

	@Override  // org.apache.sshd.common.channel.throttle.ChannelStreamWriterResolver
	public final ChannelStreamWriter resolveChannelStreamWriter(Channel channel, byte b) {
		return ChannelStreamWriterResolver.f(channel, b);
	}
}
