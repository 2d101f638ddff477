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
	jobject view, vout;         /* the GL view and renderer given by initVout */
	int glready, glwidth, glheight;
	long frames;
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct camera cams[MAX_CAM];
static struct channel chans[MAX_CH];
static int inited, known = -1, updated, cursor, linkopen;
static unsigned int seed;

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
	jobject view = NULL;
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
				if (c->view != NULL)
					view = (*env)->NewLocalRef(env, c->view);
			}
		}
	});
	/* new frames were decoded: the view, rendering when dirty, draws them */
	if (view != NULL)
		(*env)->CallVoidMethod(env, view, (*env)->GetMethodID(env,
				(*env)->GetObjectClass(env, view), "requestRender", "()V"));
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
				snprintf(cam->pending, sizeof cam->pending, "%.32s", buf + 16);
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

/*
 * The current frame as a baseline greyscale JPEG at the channel's resolution: four grey
 * quadrants, darkest at the top left when the flip value is 1 (down, not mirrored); bit 1 of the
 * value turns the picture upside down, a clear bit 0 mirrors it. All AC coefficients are zero and
 * each block's DC, quantised by 8, is its grey level less 128.
 */
struct bits {
	unsigned char *buf;
	size_t len;
	unsigned int acc, n;
};

static void put_bits(struct bits *b, unsigned int code, unsigned int n) {
	while (n-- > 0) {
		b->acc = (b->acc << 1) | ((code >> n) & 1);
		if (++b->n == 8) {
			b->buf[b->len++] = (unsigned char)b->acc;
			if (b->acc == 0xff)
				b->buf[b->len++] = 0;
			b->acc = b->n = 0;
		}
	}
}

static int write_frame(const char *file, struct channel *c) {
	/* the DC Huffman table of JPEG's Annex K.3 (luminance) */
	static const unsigned char dc_bits[16] = {0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0};
	static const unsigned short dc_code[12] = {0, 2, 3, 4, 5, 6, 14, 30, 62, 126, 254, 510};
	static const unsigned char dc_len[12] = {2, 3, 3, 3, 3, 3, 4, 5, 6, 7, 8, 9};
	static const int level[2][2] = {{-88, -28}, {32, 92}};
	int cols = (c->width + 7) / 8, rows = (c->height + 7) / 8, x, y, prev = 0, i;
	/* at most 18 bits a block, each byte possibly stuffed: under 5 bytes */
	struct bits b = {malloc((size_t)cols * rows * 5 + 16), 0, 0, 0};
	unsigned char head[200];
	size_t h = 0;
	FILE *f;
	for (y = 0; y < rows; y++) {
		for (x = 0; x < cols; x++) {
			int top = (y < rows / 2) != ((c->flip & 2) != 0);
			int left = (x < cols / 2) != ((c->flip & 1) == 0);
			int diff = level[!top][!left] - prev, mag = diff < 0 ? -diff : diff, cat = 0;
			while (mag >> cat)
				cat++;
			put_bits(&b, dc_code[cat], dc_len[cat]);
			put_bits(&b, (unsigned int)(diff < 0 ? diff + (1 << cat) - 1 : diff), (unsigned int)cat);
			put_bits(&b, 0, 1); /* end of block: the AC table's one code */
			prev = level[!top][!left];
		}
	}
	put_bits(&b, 0x7f, 7); /* pad with ones */
	memcpy(head + h, "\xff\xd8\xff\xdb\x00\x43\x00", 7);
	h += 7;
	memset(head + h, 8, 64);
	h += 64;
	memcpy(head + h, "\xff\xc0\x00\x0b\x08", 5);
	h += 5;
	head[h++] = (unsigned char)(c->height >> 8);
	head[h++] = (unsigned char)c->height;
	head[h++] = (unsigned char)(c->width >> 8);
	head[h++] = (unsigned char)c->width;
	memcpy(head + h, "\x01\x01\x11\x00\xff\xc4\x00\x1f\x00", 9);
	h += 9;
	memcpy(head + h, dc_bits, 16);
	h += 16;
	for (i = 0; i < 12; i++)
		head[h++] = (unsigned char)i;
	memcpy(head + h, "\xff\xc4\x00\x14\x10\x01", 6);
	h += 6;
	memset(head + h, 0, 16); /* 15 more code lengths, then the one symbol: 0, end of block */
	h += 16;
	memcpy(head + h, "\xff\xda\x00\x08\x01\x01\x00\x00\x3f\x00", 10);
	h += 10;
	f = fopen(file, "wb");
	if (f != NULL) {
		fwrite(head, 1, h, f);
		fwrite(b.buf, 1, b.len, f);
		fwrite("\xff\xd9", 1, 2, f);
		fclose(f);
	}
	free(b.buf);
	return f != NULL ? 0 : -1;
}

/* writes the current frame into folder as YYYY_MM_DD_hh_mm_sspic.jpg (local time) */
JNI(jint, getPicbyte)(JNIEnv *env, jobject thiz, jint count, jstring folder) {
	int i, r = -1;
	char file[1024];
	const char *dir = (*env)->GetStringUTFChars(env, folder, NULL);
	time_t t = time(NULL);
	struct tm tm;
	localtime_r(&t, &tm);
	snprintf(file, sizeof file, "%s/%04d_%02d_%02d_%02d_%02d_%02dpic.jpg", dir,
			tm.tm_year + 1900, tm.tm_mon + 1, tm.tm_mday, tm.tm_hour, tm.tm_min, tm.tm_sec);
	(*env)->ReleaseStringUTFChars(env, folder, dir);
	LOCKED({
		for (i = 0; i < MAX_CH && r != 0; i++)
			if (sending(env, &chans[i]))
				r = write_frame(file, &chans[i]);
	});
	return r;
}

JNI(void, initVout)(JNIEnv *env, jobject thiz, jobject view, jobject vout, jint ch) {
	LOCKED({
		struct channel *c = chan(ch);
		if (c != NULL) {
			if (c->vout != NULL) {
				(*env)->DeleteGlobalRef(env, c->view);
				(*env)->DeleteGlobalRef(env, c->vout);
			}
			c->view = (*env)->NewGlobalRef(env, view);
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
