/*
 * Stand-in for the vendor's object-removal engine behind
 * com.jalravik.app.photocleardemotrial.PhotoClearJNI. The real engine can't be had, so this
 * small library does the real work in a small way:
 *
 *  - frames are JPEG files (decoded with libjpeg) or raw files of w*h*3/2 bytes in the format
 *    given to initialize ("YVU420_SEMIPLANAR" = NV21: Y plane, then interleaved V,U; or
 *    "YUV420_SEMIPLANAR" = NV12); they are kept in memory in that format;
 *  - detect takes the per-pixel median of the luma of all frames as the background and reports
 *    the bounding boxes of the connected regions where the base frame's luma differs from it by
 *    more than the detect threshold (regions under w*h/4096 pixels dropped as noise, boxes
 *    grown by 2 px, overlapping boxes merged, at most 20, biggest first);
 *  - render / renderWithBy*File compute the full background (per-pixel median of every byte);
 *    writeOutputImageToJpegFile then writes the base frame with every exclusion rect (and the
 *    painted part of the exclusion image) filled from the background, using the exclusion set
 *    current at the time of the write. The screen passes the selected rects, so those objects
 *    are erased and the unselected ones are kept.
 *
 * Pass 1: start, addImage* for every frame, setBaseFrame, detect, render. Pass 2: startBy*File
 * with the base frame, addImage* for the others, detect, renderWithBy*File (the non-base frames
 * are read again from the paths given there).
 *
 * Handles are small positive ints (slot index + 1). Return codes: 0 = OK, otherwise
 * 0x80000001 parameter error, 0x80000002 no object / wrong call order, 0x80000004 out of
 * memory, 0x80000008 file read/decode/write error. All calls on handles are serialised by one
 * lock. Rects are {left, top, right, bottom} in image pixels, right/bottom exclusive (as in
 * android.graphics.Rect).
 */
#include <jni.h>
#include <pthread.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>

#define ERR_PARAM  ((jint)0x80000001u)
#define ERR_STATE  ((jint)0x80000002u)
#define ERR_MEMORY ((jint)0x80000004u)
#define ERR_FILE   ((jint)0x80000008u)

#define MAX_OBJS    32
#define MAX_FRAMES  64
#define MAX_RECTS   20   /* PhotoClearJNI.MAX_OBJ_RECTS */
#define RECT_PAD    2    /* grow each box a little to cover soft edges */

typedef struct {
    int used, w, h, vu, max, pass, thr;
    int n, base, detected, bg_ready;
    unsigned char **frames;      /* max frames of w*h*3/2 bytes */
    unsigned char *bg;           /* background, same layout */
    int rects[MAX_RECTS][4], nrects;
    int *excl, nexcl;            /* exclusion rects, 4 ints each */
    unsigned char *mask;         /* w*h, nonzero = erase (from setExclusionImage) or NULL */
} Obj;

static Obj objs[MAX_OBJS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

#define FS(o) ((size_t)(o)->w * (o)->h * 3 / 2)

/* Lock, look the handle up (must be initialized) and fail with ERR_STATE if it isn't. */
#define BEGIN(handle) \
    jint ret = 0; Obj *o; pthread_mutex_lock(&lock); o = lookup(handle); \
    if (!o || !o->w) { ret = ERR_STATE; goto out; }
#define END out: pthread_mutex_unlock(&lock); return ret;

static Obj *lookup(jint h) {
    return (h >= 1 && h <= MAX_OBJS && objs[h - 1].used) ? &objs[h - 1] : NULL;
}

/* 1 for NV21, 0 for NV12, -1 for anything else. */
static int parse_format(JNIEnv *env, jstring s) {
    const char *c;
    int r = -1;
    if (!s || !(c = (*env)->GetStringUTFChars(env, s, NULL))) return -1;
    if (!strcmp(c, "YVU420_SEMIPLANAR")) r = 1;
    else if (!strcmp(c, "YUV420_SEMIPLANAR")) r = 0;
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static void release(Obj *o) {
    int i;
    if (o->frames) for (i = 0; i < o->max; i++) free(o->frames[i]);
    free(o->frames); free(o->bg); free(o->excl); free(o->mask);
    memset(o, 0, sizeof *o);
}

/* ---- file I/O --------------------------------------------------------------------------- */

struct jerr { struct jpeg_error_mgr pub; jmp_buf jb; };
static void jerr_exit(j_common_ptr c) { longjmp(((struct jerr *)c->err)->jb, 1); }

static jint load_jpeg(const char *path, int w, int h, int vu, unsigned char *dst) {
    struct jpeg_decompress_struct c;
    struct jerr e;
    unsigned char *volatile row = NULL;
    volatile jint ret = ERR_FILE;
    int x, y;
    FILE *f = fopen(path, "rb");
    if (!f) return ERR_FILE;
    c.err = jpeg_std_error(&e.pub);
    e.pub.error_exit = jerr_exit;
    jpeg_create_decompress(&c);
    if (setjmp(e.jb)) goto done;
    jpeg_stdio_src(&c, f);
    jpeg_read_header(&c, TRUE);
    c.out_color_space = JCS_YCbCr;
    jpeg_start_decompress(&c);
    if ((int)c.output_width != w || (int)c.output_height != h || c.output_components != 3) {
        ret = ERR_PARAM;
        goto done;
    }
    if (!(row = malloc((size_t)w * 3))) { ret = ERR_MEMORY; goto done; }
    while ((y = c.output_scanline) < h) {
        unsigned char *r = row;
        jpeg_read_scanlines(&c, &r, 1);
        for (x = 0; x < w; x++) dst[(size_t)y * w + x] = row[3 * x];
        if (!(y & 1)) {                      /* chroma: top-left sample of each 2x2 block */
            unsigned char *uv = dst + (size_t)w * h + (size_t)(y / 2) * w;
            for (x = 0; x < w; x += 2) {
                uv[x] = row[3 * x + (vu ? 2 : 1)];
                uv[x + 1] = row[3 * x + (vu ? 1 : 2)];
            }
        }
    }
    jpeg_finish_decompress(&c);
    ret = 0;
done:
    jpeg_destroy_decompress(&c);
    fclose(f);
    free(row);
    return ret;
}

static jint load_raw(const char *path, size_t size, unsigned char *dst) {
    FILE *f = fopen(path, "rb");
    size_t got;
    if (!f) return ERR_FILE;
    got = fread(dst, 1, size, f);
    fclose(f);
    return got == size ? 0 : ERR_FILE;
}

static jint load_frame(JNIEnv *env, jstring jpath, int jpeg, int w, int h, int vu,
                       unsigned char *dst) {
    const char *p;
    jint r;
    if (!jpath || !(p = (*env)->GetStringUTFChars(env, jpath, NULL))) return ERR_PARAM;
    r = jpeg ? load_jpeg(p, w, h, vu, dst) : load_raw(p, (size_t)w * h * 3 / 2, dst);
    (*env)->ReleaseStringUTFChars(env, jpath, p);
    return r;
}

static jint write_jpeg(const char *path, int w, int h, int vu, const unsigned char *src) {
    struct jpeg_compress_struct c;
    struct jerr e;
    unsigned char *volatile row = NULL;
    volatile jint ret = ERR_FILE;
    int x, y;
    FILE *f = fopen(path, "wb");
    if (!f) return ERR_FILE;
    c.err = jpeg_std_error(&e.pub);
    e.pub.error_exit = jerr_exit;
    jpeg_create_compress(&c);
    if (setjmp(e.jb)) goto done;
    if (!(row = malloc((size_t)w * 3))) { ret = ERR_MEMORY; goto done; }
    jpeg_stdio_dest(&c, f);
    c.image_width = w;
    c.image_height = h;
    c.input_components = 3;
    c.in_color_space = JCS_YCbCr;
    jpeg_set_defaults(&c);
    jpeg_set_quality(&c, 95, TRUE);
    jpeg_start_compress(&c, TRUE);
    for (y = 0; y < h; y++) {
        unsigned char *r = row;
        const unsigned char *uv = src + (size_t)w * h + (size_t)(y / 2) * w;
        for (x = 0; x < w; x++) {
            row[3 * x] = src[(size_t)y * w + x];
            row[3 * x + 1] = uv[(x & ~1) + (vu ? 1 : 0)];
            row[3 * x + 2] = uv[(x & ~1) + (vu ? 0 : 1)];
        }
        jpeg_write_scanlines(&c, &r, 1);
    }
    jpeg_finish_compress(&c);
    ret = 0;
done:
    jpeg_destroy_compress(&c);
    if (fclose(f) != 0 && ret == 0) ret = ERR_FILE;
    free(row);
    return ret;
}

static void to_argb(const unsigned char *src, int w, int h, int vu, jint *out) {
    int x, y;
    for (y = 0; y < h; y++)
        for (x = 0; x < w; x++) {
            const unsigned char *uv = src + (size_t)w * h + (size_t)(y / 2) * w + (x & ~1);
            float Y = src[(size_t)y * w + x], cr = uv[vu ? 0 : 1] - 128.f, cb = uv[vu ? 1 : 0] - 128.f;
            float c[3] = { Y + 1.402f * cr, Y - 0.344136f * cb - 0.714136f * cr, Y + 1.772f * cb };
            int i, v[3];
            for (i = 0; i < 3; i++) v[i] = c[i] < 0 ? 0 : c[i] > 255 ? 255 : (int)(c[i] + 0.5f);
            out[(size_t)y * w + x] = (jint)(0xFF000000u | (unsigned)v[0] << 16 | v[1] << 8 | v[2]);
        }
}

/* ---- processing ------------------------------------------------------------------------- */

/* dst[i] = median over all frames of byte i, for i in [from, from+len). */
static void median(Obj *o, size_t from, size_t len, unsigned char *dst) {
    unsigned char v[MAX_FRAMES];
    size_t i;
    int k, j, n = o->n;
    for (i = from; i < from + len; i++) {
        for (k = 0; k < n; k++) {            /* insertion sort */
            unsigned char a = o->frames[k][i];
            for (j = k; j > 0 && v[j - 1] > a; j--) v[j] = v[j - 1];
            v[j] = a;
        }
        dst[i] = (n & 1) ? v[n / 2] : (unsigned char)((v[n / 2 - 1] + v[n / 2] + 1) / 2);
    }
}

static int overlap(const int *a, const int *b) {
    return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
}

static jint do_detect(Obj *o) {
    int w = o->w, h = o->h, (*box)[5] = NULL, nbox = 0, cap = 0, i, j;
    size_t npix = (size_t)w * h, p;
    const unsigned char *base = o->frames[o->base];
    unsigned char *m = malloc(npix);
    int *stack = malloc(npix * sizeof(int));
    int min_area = (int)(npix / 4096) + 1;   /* ignore specks of noise */
    jint ret = 0;
    if (!m || !stack || (!o->bg && !(o->bg = malloc(FS(o))))) { ret = ERR_MEMORY; goto done; }
    o->bg_ready = 0;
    median(o, 0, npix, o->bg);               /* luma background only; render does the rest */
    for (p = 0; p < npix; p++) m[p] = abs(base[p] - o->bg[p]) > o->thr;
    for (p = 0; p < npix; p++) {             /* 8-connected flood fill, one box per region */
        int sp = 0, b[5];
        if (m[p] != 1) continue;
        b[0] = b[2] = (int)(p % w); b[1] = b[3] = (int)(p / w); b[4] = 0;
        m[p] = 2; stack[sp++] = (int)p;
        while (sp) {
            int q = stack[--sp], x = q % w, y = q / w, dx, dy;
            b[4]++;
            if (x < b[0]) b[0] = x;
            if (x > b[2]) b[2] = x;
            if (y < b[1]) b[1] = y;
            if (y > b[3]) b[3] = y;
            for (dy = -1; dy <= 1; dy++)
                for (dx = -1; dx <= 1; dx++) {
                    int nx = x + dx, ny = y + dy;
                    if (nx >= 0 && ny >= 0 && nx < w && ny < h && m[ny * w + nx] == 1) {
                        m[ny * w + nx] = 2;
                        stack[sp++] = ny * w + nx;
                    }
                }
        }
        if (b[4] < min_area) continue;
        if (nbox == cap) {
            void *nb = realloc(box, sizeof *box * (cap = cap ? cap * 2 : 16));
            if (!nb) { ret = ERR_MEMORY; goto done; }
            box = nb;
        }
        box[nbox][0] = b[0] - RECT_PAD < 0 ? 0 : b[0] - RECT_PAD;
        box[nbox][1] = b[1] - RECT_PAD < 0 ? 0 : b[1] - RECT_PAD;
        box[nbox][2] = b[2] + 1 + RECT_PAD > w ? w : b[2] + 1 + RECT_PAD;
        box[nbox][3] = b[3] + 1 + RECT_PAD > h ? h : b[3] + 1 + RECT_PAD;
        box[nbox][4] = b[4];
        nbox++;
    }
    for (i = 0; i < nbox; i++)               /* merge overlapping boxes */
        for (j = i + 1; j < nbox; j++)
            if (overlap(box[i], box[j])) {
                if (box[j][0] < box[i][0]) box[i][0] = box[j][0];
                if (box[j][1] < box[i][1]) box[i][1] = box[j][1];
                if (box[j][2] > box[i][2]) box[i][2] = box[j][2];
                if (box[j][3] > box[i][3]) box[i][3] = box[j][3];
                box[i][4] += box[j][4];
                memcpy(box[j], box[--nbox], sizeof box[j]);
                j = i;                       /* box i grew: check everything again */
            }
    o->nrects = 0;
    while (nbox > 0 && o->nrects < MAX_RECTS) {  /* keep the biggest regions first */
        int best = 0;
        for (i = 1; i < nbox; i++) if (box[i][4] > box[best][4]) best = i;
        memcpy(o->rects[o->nrects++], box[best], sizeof o->rects[0]);
        memcpy(box[best], box[--nbox], sizeof box[best]);
    }
    o->detected = 1;
done:
    free(m); free(stack); free(box);
    return ret;
}

static jint do_render(Obj *o) {
    if (o->base < 0 || o->n < 1) return ERR_STATE;
    if (!o->bg && !(o->bg = malloc(FS(o)))) return ERR_MEMORY;
    median(o, 0, FS(o), o->bg);
    o->bg_ready = 1;
    return 0;
}

/* Base frame with the current exclusion rects and mask filled from the background. */
static unsigned char *compose(Obj *o) {
    int w = o->w, h = o->h, i, x, y;
    unsigned char *out = malloc(FS(o)), *uv = out + (size_t)w * h, *bguv = o->bg + (size_t)w * h;
    if (!out) return NULL;
    memcpy(out, o->frames[o->base], FS(o));
    for (i = 0; i < o->nexcl; i++) {
        int *r = o->excl + 4 * i;
        int l = r[0] < 0 ? 0 : r[0], t = r[1] < 0 ? 0 : r[1];
        int rr = r[2] > w ? w : r[2], b = r[3] > h ? h : r[3];
        if (l >= rr || t >= b) continue;
        for (y = t; y < b; y++)
            memcpy(out + (size_t)y * w + l, o->bg + (size_t)y * w + l, rr - l);
        l &= ~1; rr = (rr + 1) & ~1;
        for (y = t / 2; y < (b + 1) / 2; y++)
            memcpy(uv + (size_t)y * w + l, bguv + (size_t)y * w + l, rr - l);
    }
    if (o->mask)
        for (y = 0; y < h; y++)
            for (x = 0; x < w; x++)
                if (o->mask[(size_t)y * w + x]) {
                    out[(size_t)y * w + x] = o->bg[(size_t)y * w + x];
                    if (!(x & 1) && !(y & 1)) {
                        size_t c = (size_t)(y / 2) * w + x;
                        uv[c] = bguv[c];
                        uv[c + 1] = bguv[c + 1];
                    }
                }
    return out;
}

/* ---- JNI -------------------------------------------------------------------------------- */

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_jalravik_app_photocleardemotrial_PhotoClearJNI_##name

JNI(jstring, getVersion)(JNIEnv *env, jclass cls, jint handle) {
    return (*env)->NewStringUTF(env, "object remover stand-in 1.0");
}

/* Slots are handed out round-robin, so a handle just freed by one thread is not at once
 * reused for a new instance while another thread may still call with it. */
JNI(jint, createNativeObject)(JNIEnv *env, jobject self) {
    static int next;
    int i;
    jint ret = 0;
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_OBJS; i++, next = (next + 1) % MAX_OBJS)
        if (!objs[next].used) {
            objs[next].used = 1;
            ret = next + 1;
            next = (next + 1) % MAX_OBJS;
            break;
        }
    pthread_mutex_unlock(&lock);
    return ret;                              /* 0 when every slot is taken */
}

JNI(void, deleteNativeObject)(JNIEnv *env, jobject self, jint handle) {
    Obj *o;
    pthread_mutex_lock(&lock);
    if ((o = lookup(handle))) release(o);    /* clears used too */
    pthread_mutex_unlock(&lock);
}

static long long buffer_size(int w, int h, int vu, int max, int pass) {
    if (w <= 0 || h <= 0 || (w & 1) || (h & 1) || vu < 0 || max < 1 || max > MAX_FRAMES
        || (pass != 1 && pass != 2))
        return -1;
    /* frames + background + output, plus the detection mask and fill stack */
    return (long long)(max + 2) * w * h * 3 / 2 + (long long)w * h * (1 + sizeof(int));
}

JNI(jint, getBufferSize)(JNIEnv *env, jobject self, jint w, jint h, jstring fmt, jint max,
                         jint pass) {
    long long s = buffer_size(w, h, parse_format(env, fmt), max, pass);
    return s < 0 ? ERR_PARAM : s > 0x7fffffff ? ERR_MEMORY : (jint)s;
}

JNI(jint, initialize)(JNIEnv *env, jobject self, jint handle, jint buf_size, jint w, jint h,
                      jstring fmt, jint max, jint pass) {
    int vu = parse_format(env, fmt);
    long long need = buffer_size(w, h, vu, max, pass);
    jint ret = 0;
    Obj *o;
    pthread_mutex_lock(&lock);
    if (!(o = lookup(handle)) || o->w) ret = ERR_STATE;
    else if (need < 0 || buf_size < need) ret = ERR_PARAM;
    else if (!(o->frames = calloc(max, sizeof *o->frames))) ret = ERR_MEMORY;
    else {
        o->w = w; o->h = h; o->vu = vu; o->max = max; o->pass = pass;
        o->thr = 8; o->base = -1;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNI(jint, finalize)(JNIEnv *env, jobject self, jint handle) {
    BEGIN(handle)
    release(o);
    o->used = 1;                             /* the handle lives until deleteNativeObject */
    END
}

JNI(jint, getDetectThreshold)(JNIEnv *env, jclass cls, jint handle, jintArray out) {
    BEGIN(handle)
    if (!out || (*env)->GetArrayLength(env, out) < 1) { ret = ERR_PARAM; goto out; }
    (*env)->SetIntArrayRegion(env, out, 0, 1, &o->thr);
    END
}

JNI(jint, setDetectThreshold)(JNIEnv *env, jclass cls, jint handle, jint thr) {
    BEGIN(handle)
    if (thr < 1 || thr > 64) ret = ERR_PARAM;
    else o->thr = thr;
    END
}

/* Starts a new session: drops frames, detection, background and exclusions. */
static void reset_session(Obj *o) {
    o->n = 0; o->base = -1; o->detected = 0; o->bg_ready = 0; o->nrects = 0;
    free(o->excl); o->excl = NULL; o->nexcl = 0;
    free(o->mask); o->mask = NULL;
}

/* Loads a file into frame slot i (allocating it if needed). */
static jint load_slot(JNIEnv *env, Obj *o, int i, jstring path, int jpeg) {
    if (i >= o->max) return ERR_PARAM;
    if (!o->frames[i] && !(o->frames[i] = malloc(FS(o)))) return ERR_MEMORY;
    return load_frame(env, path, jpeg, o->w, o->h, o->vu, o->frames[i]);
}

JNI(jint, start)(JNIEnv *env, jobject self, jint handle) {
    BEGIN(handle)
    if (o->pass != 1) { ret = ERR_STATE; goto out; }
    reset_session(o);
    END
}

JNI(jint, startByJpegFile)(JNIEnv *env, jobject self, jint handle, jstring fmt, jstring path) {
    BEGIN(handle)
    if (o->pass != 2) { ret = ERR_STATE; goto out; }
    if (parse_format(env, fmt) < 0) { ret = ERR_PARAM; goto out; }
    reset_session(o);
    if (!(ret = load_slot(env, o, 0, path, 1))) { o->n = 1; o->base = 0; }
    END
}

JNI(jint, startByRawFile)(JNIEnv *env, jobject self, jint handle, jint w, jint h, jstring path) {
    BEGIN(handle)
    if (o->pass != 2) { ret = ERR_STATE; goto out; }
    if (w != o->w || h != o->h) { ret = ERR_PARAM; goto out; }
    reset_session(o);
    if (!(ret = load_slot(env, o, 0, path, 0))) { o->n = 1; o->base = 0; }
    END
}

JNI(jint, addImageByJpegFile)(JNIEnv *env, jobject self, jint handle, jstring path, jstring fmt) {
    BEGIN(handle)
    if (o->pass == 2 && o->base < 0) { ret = ERR_STATE; goto out; }
    if (parse_format(env, fmt) < 0) { ret = ERR_PARAM; goto out; }
    if (!(ret = load_slot(env, o, o->n, path, 1))) o->n++;
    END
}

JNI(jint, addImageByRawFile)(JNIEnv *env, jobject self, jint handle, jstring path, jint w, jint h) {
    BEGIN(handle)
    if (o->pass == 2 && o->base < 0) { ret = ERR_STATE; goto out; }
    if (w != o->w || h != o->h) { ret = ERR_PARAM; goto out; }
    if (!(ret = load_slot(env, o, o->n, path, 0))) o->n++;
    END
}

JNI(jint, setBaseFrame)(JNIEnv *env, jobject self, jint handle, jint base) {
    BEGIN(handle)
    if (o->pass != 1) ret = ERR_STATE;
    else if (base < 0 || base >= o->n) ret = ERR_PARAM;
    else o->base = base;
    END
}

JNI(jint, detect)(JNIEnv *env, jobject self, jint handle) {
    BEGIN(handle)
    ret = o->base < 0 ? ERR_STATE : do_detect(o);
    END
}

JNI(jint, getObjectRects)(JNIEnv *env, jobject self, jint handle, jobjectArray rects, jintArray num) {
    int i, n;
    BEGIN(handle)
    if (!o->detected) { ret = ERR_STATE; goto out; }
    if (!rects || !num || (*env)->GetArrayLength(env, num) < 1) { ret = ERR_PARAM; goto out; }
    n = o->nrects < (*env)->GetArrayLength(env, rects) ? o->nrects : (*env)->GetArrayLength(env, rects);
    for (i = 0; i < n; i++) {
        jintArray row = (*env)->GetObjectArrayElement(env, rects, i);
        if (!row || (*env)->GetArrayLength(env, row) < 4) { ret = ERR_PARAM; goto out; }
        (*env)->SetIntArrayRegion(env, row, 0, 4, o->rects[i]);
        (*env)->DeleteLocalRef(env, row);
    }
    (*env)->SetIntArrayRegion(env, num, 0, 1, &n);
    END
}

JNI(jint, setExclusionRects)(JNIEnv *env, jobject self, jint handle, jobjectArray rects, jint n) {
    int i, *r = NULL;
    BEGIN(handle)
    if (n < 0 || (n > 0 && (!rects || (*env)->GetArrayLength(env, rects) < n))) { ret = ERR_PARAM; goto out; }
    if (n > 0 && !(r = malloc(sizeof(int) * 4 * n))) { ret = ERR_MEMORY; goto out; }
    for (i = 0; i < n; i++) {
        jintArray row = (*env)->GetObjectArrayElement(env, rects, i);
        if (!row || (*env)->GetArrayLength(env, row) < 4) { free(r); ret = ERR_PARAM; goto out; }
        (*env)->GetIntArrayRegion(env, row, 0, 4, r + 4 * i);
        (*env)->DeleteLocalRef(env, row);
    }
    free(o->excl);
    o->excl = r;
    o->nexcl = n;
    END
}

JNI(jint, setExclusionImage)(JNIEnv *env, jobject self, jint handle, jintArray img, jint mw, jint mh,
                             jint sw, jint sh) {
    int x, y;
    jint *px;
    BEGIN(handle)
    if (!img || mw <= 0 || mh <= 0 || sw != o->w || sh != o->h
        || (*env)->GetArrayLength(env, img) < mw * mh) { ret = ERR_PARAM; goto out; }
    if (!o->mask && !(o->mask = malloc((size_t)o->w * o->h))) { ret = ERR_MEMORY; goto out; }
    if (!(px = (*env)->GetIntArrayElements(env, img, NULL))) { ret = ERR_MEMORY; goto out; }
    for (y = 0; y < o->h; y++)               /* painted (alpha != 0) = erase, scaled up */
        for (x = 0; x < o->w; x++)
            o->mask[(size_t)y * o->w + x] =
                ((unsigned)px[(size_t)y * mh / o->h * mw + (size_t)x * mw / o->w] >> 24) != 0;
    (*env)->ReleaseIntArrayElements(env, img, px, JNI_ABORT);
    END
}

JNI(jint, render)(JNIEnv *env, jobject self, jint handle) {
    BEGIN(handle)
    ret = o->pass != 1 ? ERR_STATE : do_render(o);
    END
}

/* Pass TWO: the non-base frames are read again from the given paths, then rendered. */
static jint render_with(JNIEnv *env, Obj *o, jobjectArray paths, int jpeg) {
    int i, n;
    jint r;
    if (o->pass != 2 || o->base != 0) return ERR_STATE;
    if (!paths) return ERR_PARAM;
    n = (*env)->GetArrayLength(env, paths);
    if (n + 1 > o->max) return ERR_PARAM;
    o->bg_ready = 0;
    for (i = 0; i < n; i++) {
        jstring p = (*env)->GetObjectArrayElement(env, paths, i);
        r = load_slot(env, o, i + 1, p, jpeg);
        (*env)->DeleteLocalRef(env, p);
        if (r) { o->n = i + 1; return r; }
    }
    o->n = n + 1;
    return do_render(o);
}

JNI(jint, renderWithByJpegFile)(JNIEnv *env, jobject self, jint handle, jstring fmt, jobjectArray paths) {
    BEGIN(handle)
    ret = parse_format(env, fmt) < 0 ? ERR_PARAM : render_with(env, o, paths, 1);
    END
}

JNI(jint, renderWithByRawFile)(JNIEnv *env, jobject self, jint handle, jint w, jint h, jobjectArray paths) {
    BEGIN(handle)
    ret = (w != o->w || h != o->h) ? ERR_PARAM : render_with(env, o, paths, 0);
    END
}

JNI(jint, writeOutputImageToJpegFile)(JNIEnv *env, jobject self, jint handle, jint w, jint h,
                                      jstring fmt, jstring path) {
    unsigned char *img;
    const char *p;
    BEGIN(handle)
    if (!o->bg_ready) { ret = ERR_STATE; goto out; }
    if (w != o->w || h != o->h || parse_format(env, fmt) < 0 || !path) { ret = ERR_PARAM; goto out; }
    if (!(img = compose(o))) { ret = ERR_MEMORY; goto out; }
    if ((p = (*env)->GetStringUTFChars(env, path, NULL))) {
        ret = write_jpeg(p, w, h, o->vu, img);
        (*env)->ReleaseStringUTFChars(env, path, p);
    } else ret = ERR_MEMORY;
    free(img);
    END
}

JNI(jint, getOutputImageByArgbData)(JNIEnv *env, jobject self, jint handle, jint w, jint h, jintArray out) {
    unsigned char *img;
    jint *px;
    BEGIN(handle)
    if (!o->bg_ready) { ret = ERR_STATE; goto out; }
    if (w != o->w || h != o->h || !out || (*env)->GetArrayLength(env, out) < w * h) { ret = ERR_PARAM; goto out; }
    if (!(img = compose(o))) { ret = ERR_MEMORY; goto out; }
    if ((px = (*env)->GetIntArrayElements(env, out, NULL))) {
        to_argb(img, w, h, o->vu, px);
        (*env)->ReleaseIntArrayElements(env, out, px, 0);
    } else ret = ERR_MEMORY;
    free(img);
    END
}

/* Decodes a JPEG (name ending in ".jpg") or raw NV21 file of w x h into ARGB ints. */
JNI(jint, decodeFileToArgb)(JNIEnv *env, jclass cls, jint w, jint h, jstring path, jintArray out) {
    const char *p;
    unsigned char *img;
    jint *px, ret;
    size_t len;
    int jpeg;
    if (w <= 0 || h <= 0 || (w & 1) || (h & 1) || !path || !out
        || (*env)->GetArrayLength(env, out) < w * h) return ERR_PARAM;
    if (!(p = (*env)->GetStringUTFChars(env, path, NULL))) return ERR_MEMORY;
    len = strlen(p);
    jpeg = len >= 4 && !strcmp(p + len - 4, ".jpg");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (!(img = malloc((size_t)w * h * 3 / 2))) return ERR_MEMORY;
    if (!(ret = load_frame(env, path, jpeg, w, h, 1, img))) {
        if ((px = (*env)->GetIntArrayElements(env, out, NULL))) {
            to_argb(img, w, h, 1, px);
            (*env)->ReleaseIntArrayElements(env, out, px, 0);
        } else ret = ERR_MEMORY;
    }
    free(img);
    return ret;
}
