/*
 * Stand-in for libov780wifi, the camera maker's native library, and for the Wi-Fi camera it
 * talks to (a device). Nothing is sent over a network: the cameras, their streams and signals
 * live in this library's memory and follow the calls the app makes and these Java system
 * properties, read on each call:
 *   ov780wifi.cameras  how many cameras answer (default 1)
 *   ov780wifi.backcar  the back-car signal (default 0; 82 while the car reverses)
 *   ov780wifi.daynight the day/night signal (default 68, day; 78, night)
 * The GL renderer entry points only count what they are handed: no GL runs here.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <time.h>

#define MAX_CAM 8
#define MAX_CH 4
#define NAME_LEN 32

struct camera {
	char name[NAME_LEN + 1];    /* the camera's Wi-Fi name */
	char pending[NAME_LEN + 1]; /* name set by WIFISSID, taken at the next reboot */
	int boots;                  /* restarts so far; a restart ends the streams */
};

struct channel {
	int started, idx, boots;
	int fps, width, height, kbps, flip;
	int lastkbps;
	long long lastread;         /* ms of the last status reading */
	FILE *rec;                  /* the recording, while localsavestart2 runs */
	long long recwritten;       /* ms up to which the recording is written */
	long recbytes;
	jobject vout;
	int glready, glwidth, glheight;
	long frames;
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct camera cams[MAX_CAM];
static struct channel chans[MAX_CH];
static int inited, known = -1, updated, cursor, linkopen;
static unsigned int seed = 12345;

/* a placeholder frame: 32x24 grey JPEG */
static const unsigned char frame_jpg[] = {
  0xff, 0xd8, 0xff, 0xe0, 0x00, 0x10, 0x4a, 0x46, 0x49, 0x46, 0x00, 0x01,
  0x02, 0x00, 0x00, 0x01, 0x00, 0x01, 0x00, 0x00, 0xff, 0xdb, 0x00, 0x43,
  0x00, 0x08, 0x06, 0x06, 0x07, 0x06, 0x05, 0x08, 0x07, 0x07, 0x07, 0x09,
  0x09, 0x08, 0x0a, 0x0c, 0x14, 0x0d, 0x0c, 0x0b, 0x0b, 0x0c, 0x19, 0x12,
  0x13, 0x0f, 0x14, 0x1d, 0x1a, 0x1f, 0x1e, 0x1d, 0x1a, 0x1c, 0x1c, 0x20,
  0x24, 0x2e, 0x27, 0x20, 0x22, 0x2c, 0x23, 0x1c, 0x1c, 0x28, 0x37, 0x29,
  0x2c, 0x30, 0x31, 0x34, 0x34, 0x34, 0x1f, 0x27, 0x39, 0x3d, 0x38, 0x32,
  0x3c, 0x2e, 0x33, 0x34, 0x32, 0xff, 0xc0, 0x00, 0x0b, 0x08, 0x00, 0x18,
  0x00, 0x20, 0x01, 0x01, 0x11, 0x00, 0xff, 0xc4, 0x00, 0x1f, 0x00, 0x00,
  0x01, 0x05, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00,
  0x00, 0x00, 0x00, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08,
  0x09, 0x0a, 0x0b, 0xff, 0xc4, 0x00, 0xb5, 0x10, 0x00, 0x02, 0x01, 0x03,
  0x03, 0x02, 0x04, 0x03, 0x05, 0x05, 0x04, 0x04, 0x00, 0x00, 0x01, 0x7d,
  0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06,
  0x13, 0x51, 0x61, 0x07, 0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08,
  0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0, 0x24, 0x33, 0x62, 0x72,
  0x82, 0x09, 0x0a, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x25, 0x26, 0x27, 0x28,
  0x29, 0x2a, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45,
  0x46, 0x47, 0x48, 0x49, 0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59,
  0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6a, 0x73, 0x74, 0x75,
  0x76, 0x77, 0x78, 0x79, 0x7a, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89,
  0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3,
  0xa4, 0xa5, 0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6,
  0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3, 0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9,
  0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe1, 0xe2,
  0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf1, 0xf2, 0xf3, 0xf4,
  0xf5, 0xf6, 0xf7, 0xf8, 0xf9, 0xfa, 0xff, 0xda, 0x00, 0x08, 0x01, 0x01,
  0x00, 0x00, 0x3f, 0x00, 0x28, 0xa2, 0x8a, 0x28, 0xa2, 0x8a, 0x28, 0xa2,
  0x8a, 0xff, 0xd9
};

static long long now_ms(void) {
	struct timeval tv;
	gettimeofday(&tv, NULL);
	return (long long)tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static void init_state(void) {
	int i;
	if (inited)
		return;
	for (i = 0; i < MAX_CAM; i++)
		snprintf(cams[i].name, sizeof cams[i].name, "CAMERA-%d", i + 1);
	for (i = 0; i < MAX_CH; i++) {
		chans[i].idx = -1;
		chans[i].fps = 25;
		chans[i].width = 640;
		chans[i].height = 480;
		chans[i].kbps = 1024;
		chans[i].flip = 3;
	}
	seed = (unsigned int)now_ms();
	inited = 1;
}

static int prop_int(JNIEnv *env, const char *key, int def) {
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;");
	jstring jkey = (*env)->NewStringUTF(env, key);
	jstring val = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, jkey);
	int result = def;
	if (val != NULL) {
		const char *s = (*env)->GetStringUTFChars(env, val, NULL);
		result = atoi(s);
		(*env)->ReleaseStringUTFChars(env, val, s);
		(*env)->DeleteLocalRef(env, val);
	}
	(*env)->DeleteLocalRef(env, jkey);
	(*env)->DeleteLocalRef(env, sys);
	return result;
}

static int camera_count(JNIEnv *env) {
	int n = prop_int(env, "ov780wifi.cameras", 1);
	return n < 0 ? 0 : (n > MAX_CAM ? MAX_CAM : n);
}

static struct channel *chan(int ch) {
	return ch >= 0 && ch < MAX_CH ? &chans[ch] : NULL;
}

/* the camera sends while its channel is started, it answers and has not restarted since */
static int sending(JNIEnv *env, struct channel *c) {
	return c->started && c->idx < camera_count(env) && c->boots == cams[c->idx].boots;
}

/* appends to the recording what the stream sent since the last write: kbps bits a millisecond */
static void pump_record(JNIEnv *env, struct channel *c) {
	long long now = now_ms();
	if (c->rec != NULL) {
		if (sending(env, c)) {
			long bytes = (long)((now - c->recwritten) * c->kbps / 8);
			static const unsigned char chunk[4096];
			while (bytes > 0) {
				long n = bytes > (long)sizeof chunk ? (long)sizeof chunk : bytes;
				fwrite(chunk, 1, (size_t)n, c->rec);
				c->recbytes += n;
				bytes -= n;
			}
		}
		c->recwritten = now;
	}
}

static void put_le32(unsigned char *p, unsigned long v) {
	p[0] = v & 0xff;
	p[1] = (v >> 8) & 0xff;
	p[2] = (v >> 16) & 0xff;
	p[3] = (v >> 24) & 0xff;
}

static void stop_record(JNIEnv *env, struct channel *c) {
	unsigned char size[4];
	if (c->rec == NULL)
		return;
	pump_record(env, c);
	put_le32(size, (unsigned long)(c->recbytes + 4));
	fseek(c->rec, 4, SEEK_SET);
	fwrite(size, 1, 4, c->rec);
	fclose(c->rec);
	c->rec = NULL;
}

static void fill_info(JNIEnv *env, jobject info, int idx) {
	jclass cls = (*env)->GetObjectClass(env, info);
	jbyteArray name = (*env)->NewByteArray(env, (jsize)strlen(cams[idx].name));
	jbyteArray flags = (*env)->NewByteArray(env, 8);
	/* userflag[4]: 0x80 audio, low nibble the sizes it supports (QVGA, VGA, 720P) */
	jbyte flag[8] = {0, 0, 0, 0, (jbyte)0x87, 0, 0, 0};
	(*env)->SetByteArrayRegion(env, name, 0, (jsize)strlen(cams[idx].name),
			(const jbyte *)cams[idx].name);
	(*env)->SetByteArrayRegion(env, flags, 0, 8, flag);
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "idx", "I"), idx);
	/* 127.0.0.1, in the byte order Android keeps addresses in */
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "ip", "I"), 0x0100007f);
	(*env)->SetObjectField(env, info,
			(*env)->GetFieldID(env, cls, "ipAddr", "Ljava/lang/String;"),
			(*env)->NewStringUTF(env, "127.0.0.1"));
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "port", "I"), 8000 + idx);
	(*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "online", "I"), 1);
	(*env)->SetObjectField(env, info, (*env)->GetFieldID(env, cls, "devicename", "[B"), name);
	(*env)->SetObjectField(env, info, (*env)->GetFieldID(env, cls, "userflag", "[B"), flags);
	(*env)->SetByteField(env, info, (*env)->GetFieldID(env, cls, "type", "B"), 1);
	(*env)->SetByteField(env, info, (*env)->GetFieldID(env, cls, "status", "B"), 1);
	(*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, cls, "initDefaultSetting", "()V"));
}

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_ov_omniwificam_OVWIFICamJNI_##name
#define LOCKED(...) do { pthread_mutex_lock(&lock); init_state(); __VA_ARGS__; pthread_mutex_unlock(&lock); } while (0)

JNI(void, nativeUpdate)(JNIEnv *env, jobject thiz) {
	int i;
	LOCKED({
		int n = camera_count(env);
		if (n != known)
			updated = 1;
		known = n;
		cursor = 0;
		for (i = 0; i < MAX_CH; i++)
			pump_record(env, &chans[i]);
	});
}

JNI(jint, nativeCameraUpdated)(JNIEnv *env, jobject thiz) {
	int r;
	LOCKED({ r = updated; updated = 0; });
	return r;
}

JNI(jint, nativeGetCameraCnt)(JNIEnv *env, jobject thiz) {
	int r;
	LOCKED({ r = camera_count(env); });
	return r;
}

JNI(jint, nativeGetCameraInfo)(JNIEnv *env, jobject thiz, jobject info) {
	int idx = -1;
	LOCKED({ if (cursor < camera_count(env)) idx = cursor++; });
	if (idx < 0)
		return -1;
	fill_info(env, info, idx);
	return 0;
}

JNI(jint, nativeGetCameraInfoByIdx)(JNIEnv *env, jobject thiz, jobject info, jint idx) {
	int ok;
	LOCKED({ ok = idx >= 0 && idx < camera_count(env); });
	if (!ok)
		return -1;
	fill_info(env, info, idx);
	return 0;
}

JNI(jint, nativeStartByIdx)(JNIEnv *env, jobject thiz, jint idx, jint ch) {
	int r = -1;
	LOCKED({
		struct channel *c = chan(ch);
		if (c != NULL && idx >= 0 && idx < camera_count(env)) {
			c->started = 1;
			c->idx = idx;
			c->boots = cams[idx].boots;
			c->lastread = now_ms();
			r = 0;
		}
	});
	return r;
}

JNI(void, nativeExit2)(JNIEnv *env, jobject thiz, jint ch) {
	LOCKED({
		struct channel *c = chan(ch);
		if (c != NULL) {
			stop_record(env, c);
			c->started = 0;
		}
	});
}

/*
 * "<channel>:<fps>,<kbps>kbps": kbps is what the frames sent since the last reading carried,
 * each frame within a fifth of kbps/fps bits, so it moves around the bit rate set.
 */
JNI(jstring, nativeGetString2)(JNIEnv *env, jobject thiz, jint ch) {
	char buf[64] = "";
	LOCKED({
		struct channel *c = chan(ch);
		if (c != NULL && c->started && c->idx < camera_count(env)) {
			if (c->boots != cams[c->idx].boots) {
				snprintf(buf, sizeof buf, "%d:0,0kbps", ch);
			} else {
				long long now = now_ms();
				long frames = (long)((now - c->lastread) * c->fps / 1000), i;
				double bits = 0, perframe = c->kbps * 1000.0 / c->fps;
				int kbps;
				if (frames < 1)
					frames = 1;
				for (i = 0; i < frames; i++)
					bits += perframe * (0.8 + 0.4 * (rand_r(&seed) % 1000) / 1000.0);
				kbps = (int)(bits * c->fps / frames / 1000);
				if (kbps == c->lastkbps)
					kbps++;
				c->lastkbps = kbps;
				c->lastread = now;
				pump_record(env, c);
				snprintf(buf, sizeof buf, "%d:%d,%dkbps", ch, c->fps, kbps);
			}
		}
	});
	return (*env)->NewStringUTF(env, buf);
}

JNI(void, nativeSetFrmrate2)(JNIEnv *env, jobject thiz, jint fps, jint ch) {
	LOCKED({ struct channel *c = chan(ch); if (c != NULL && fps > 0) c->fps = fps; });
}

JNI(void, nativeSetRes2)(JNIEnv *env, jobject thiz, jint width, jint height, jint ch) {
	LOCKED({ struct channel *c = chan(ch); if (c != NULL) { c->width = width; c->height = height; } });
}

JNI(void, nativeSetBitrate2)(JNIEnv *env, jobject thiz, jint kbps, jint ch) {
	LOCKED({ struct channel *c = chan(ch); if (c != NULL && kbps > 0) { pump_record(env, c); c->kbps = kbps; } });
}

JNI(void, nativeSetFlipmirror2)(JNIEnv *env, jobject thiz, jint value, jint ch) {
	LOCKED({ struct channel *c = chan(ch); if (c != NULL) c->flip = value; });
}

/* the camera's commands: WIFISSID00000000<name> and REBOOT00000000001 */
JNI(void, nativeUDC2)(JNIEnv *env, jobject thiz, jbyteArray cmd, jint length, jint ch) {
	char buf[128];
	jsize n = (*env)->GetArrayLength(env, cmd);
	if (length < n)
		n = length;
	if (n >= (jsize)sizeof buf)
		n = sizeof buf - 1;
	(*env)->GetByteArrayRegion(env, cmd, 0, n, (jbyte *)buf);
	buf[n] = 0;
	LOCKED({
		struct channel *c = chan(ch);
		if (c != NULL && c->idx >= 0 && c->idx < camera_count(env)) {
			struct camera *cam = &cams[c->idx];
			if (strncmp(buf, "WIFISSID", 8) == 0 && n > 16) {
				snprintf(cam->pending, sizeof cam->pending, "%s", buf + 16);
			} else if (strncmp(buf, "REBOOT", 6) == 0) {
				if (cam->pending[0]) {
					memcpy(cam->name, cam->pending, sizeof cam->name);
					cam->pending[0] = 0;
				}
				cam->boots++;
				updated = 1;
			}
		}
	});
}

JNI(jint, localsavestart2)(JNIEnv *env, jobject thiz, jstring path, jint ch) {
	int r = -1;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	char file[1024];
	snprintf(file, sizeof file, "%s.avi", p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	LOCKED({
		struct channel *c = chan(ch);
		if (c != NULL) {
			stop_record(env, c);
			c->rec = fopen(file, "wb");
			if (c->rec != NULL) {
				fwrite("RIFF\0\0\0\0AVI ", 1, 12, c->rec);
				c->recbytes = 0;
				c->recwritten = now_ms();
				r = 0;
			}
		}
	});
	return r;
}

JNI(void, localsavestop2)(JNIEnv *env, jobject thiz, jint ch) {
	LOCKED({ struct channel *c = chan(ch); if (c != NULL) stop_record(env, c); });
}

/* writes the current frame into folder as YYYY_MM_DD_hh_mm_sspic.jpg (local time) */
JNI(jint, getPicbyte)(JNIEnv *env, jobject thiz, jint count, jstring folder) {
	int i, live = 0, r = -1;
	char file[1024];
	const char *dir = (*env)->GetStringUTFChars(env, folder, NULL);
	time_t t = time(NULL);
	struct tm tm;
	localtime_r(&t, &tm);
	snprintf(file, sizeof file, "%s/%04d_%02d_%02d_%02d_%02d_%02dpic.jpg", dir,
			tm.tm_year + 1900, tm.tm_mon + 1, tm.tm_mday, tm.tm_hour, tm.tm_min, tm.tm_sec);
	(*env)->ReleaseStringUTFChars(env, folder, dir);
	LOCKED({ for (i = 0; i < MAX_CH; i++) live |= sending(env, &chans[i]); });
	if (live) {
		FILE *f = fopen(file, "wb");
		if (f != NULL) {
			fwrite(frame_jpg, 1, sizeof frame_jpg, f);
			fclose(f);
			r = 0;
		}
	}
	return r;
}

JNI(void, initVout)(JNIEnv *env, jobject thiz, jobject view, jobject vout, jint ch) {
	LOCKED({
		struct channel *c = chan(ch);
		if (c != NULL) {
			if (c->vout != NULL)
				(*env)->DeleteGlobalRef(env, c->vout);
			c->vout = (*env)->NewGlobalRef(env, vout);
			c->glready = 0;
		}
	});
}

static struct channel *chan_of(JNIEnv *env, jobject vout) {
	int i;
	for (i = 0; i < MAX_CH; i++)
		if (chans[i].vout != NULL && (*env)->IsSameObject(env, chans[i].vout, vout))
			return &chans[i];
	return NULL;
}

JNI(void, nativeGLInit)(JNIEnv *env, jobject thiz, jobject vout) {
	LOCKED({ struct channel *c = chan_of(env, vout); if (c != NULL) c->glready = 1; });
}

JNI(void, nativeGLResize)(JNIEnv *env, jobject thiz, jobject vout, jint w, jint h) {
	LOCKED({ struct channel *c = chan_of(env, vout); if (c != NULL) { c->glwidth = w; c->glheight = h; } });
}

JNI(void, nativeGLRender)(JNIEnv *env, jobject thiz, jobject vout, jboolean trivga) {
	LOCKED({ struct channel *c = chan_of(env, vout); if (c != NULL && c->glready) c->frames++; });
}

/* the signal link of OVBroadcast */
#define SIG(ret, name) JNIEXPORT ret JNICALL Java_com_ov_omniwificam_OVBroadcast_##name

SIG(void, nativeBroadcastStart2)(JNIEnv *env, jobject thiz) {
	LOCKED({ linkopen = 1; });
}

SIG(void, nativeBroadcastStop2)(JNIEnv *env, jobject thiz) {
	LOCKED({ linkopen = 0; });
}

SIG(jint, nativeGetBackCarSignal)(JNIEnv *env, jobject thiz) {
	int r = 0;
	LOCKED({ if (linkopen) r = prop_int(env, "ov780wifi.backcar", 0); });
	return r;
}

SIG(jint, nativeGetDayNightSignal)(JNIEnv *env, jobject thiz) {
	int r = 0;
	LOCKED({ if (linkopen) r = prop_int(env, "ov780wifi.daynight", 68); });
	return r;
}
