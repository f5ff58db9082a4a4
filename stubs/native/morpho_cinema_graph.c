/*
 * Stand-in for the vendor's cinemagraph engine, which can't be had. It does
 * the real work in a small way: it decodes the JPEG frames and the painted
 * mask with libjpeg, composes each frame (frame where the mask is white, base
 * frame where it is black, a blend between) and writes an animated GIF with
 * giflib, using a fixed 6x6x6 colour cube. No frame alignment is done.
 *
 * JNI side: com.jalravik.app.cinemagraph.CinemaGraph. Handles are small
 * positive ints; all calls are serialised by one lock, and an unknown or
 * freed handle only gives an error. Return codes: 0 = OK, 0x80000001 bad
 * argument, 0x80000002 no object / wrong call order, 0x80000004 out of memory
 * or handles, 0x80000008 file cannot be read or written.
 *
 * Files, all named by plain concatenation onto the working path, the same way
 * the Java side builds them (so the path must end with '/'):
 *   <path>image_input%03d.jpg   input frames (RGB, width x height)
 *   <path>image_mask.jpg        painted mask (same size, grey levels)
 *   <path>gif_output.gif        result
 * The strings image_input, image_mask and gif_output must hold these values.
 *
 * Call order: createNativeObject, initialize(w, h), setWorkingPath,
 * [getMarginSize], setMask, setBase(idx), start(first, end, delay_ms),
 * createCinemaGraph(f, angle) for each frame, closeFile, finalize,
 * deleteNativeObject.
 */

#include <jni.h>
#include <pthread.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>
#include <gif_lib.h>

#define CG_VERSION      "cinemagraph stand-in 1.0"
#define CG_INPUT_NAME   "image_input"
#define CG_MASK_NAME    "image_mask"
#define CG_OUTPUT_NAME  "gif_output"

#define CG_OK           0
#define CG_ERR_PARAM    ((jint)0x80000001)  /* bad argument or size mismatch */
#define CG_ERR_STATE    ((jint)0x80000002)  /* unknown handle or wrong call order */
#define CG_ERR_MEMORY   ((jint)0x80000004)  /* out of memory or handles */
#define CG_ERR_IO       ((jint)0x80000008)  /* file cannot be read or written */

#define CG_MAX_OBJECTS  8
#define CG_MASK_LOW     16   /* mask at or below this counts as black */
#define CG_MASK_HIGH    239  /* mask at or above this counts as white */

typedef struct {
    int id;                 /* handle given to Java, 0 = slot free */
    int width, height;      /* frame size from initialize */
    int offset;             /* crop per side, percent of width/height */
    char *path;             /* working path, used by plain concatenation */
    unsigned char *mask;    /* width*height grey, NULL until setMask */
    unsigned char *base;    /* width*height*3 RGB, NULL until setBase */
    GifFileType *gif;       /* open output, NULL outside start..closeFile */
    int first, end;         /* frame range given to start, end exclusive */
    int delay;              /* frame delay in 1/100 s */
    int frames;             /* frames written so far */
    int gif_w, gif_h;       /* GIF screen size, set by the first frame */
} CinemaGraph;

static CinemaGraph objects[CG_MAX_OBJECTS];
static int next_id = 1;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static CinemaGraph *find(jint id)
{
    int i;

    if (id <= 0)
        return NULL;
    for (i = 0; i < CG_MAX_OBJECTS; i++)
        if (objects[i].id == id)
            return &objects[i];
    return NULL;
}

/* ---- JPEG input ---- */

struct jpeg_error {
    struct jpeg_error_mgr mgr;
    jmp_buf jump;
};

static void jpeg_error_exit(j_common_ptr cinfo)
{
    longjmp(((struct jpeg_error *)cinfo->err)->jump, 1);
}

static void jpeg_no_message(j_common_ptr cinfo)
{
    (void)cinfo;
}

/* Decodes a JPEG of exactly width x height into buf (3 or 1 bytes a pixel). */
static jint read_jpeg(const char *name, int width, int height, int grey,
                      unsigned char *buf)
{
    struct jpeg_decompress_struct cinfo;
    struct jpeg_error err;
    FILE *fp;
    jint ret = CG_OK;
    JSAMPROW row;

    fp = fopen(name, "rb");
    if (fp == NULL)
        return CG_ERR_IO;
    cinfo.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = jpeg_error_exit;
    err.mgr.output_message = jpeg_no_message;
    if (setjmp(err.jump)) {
        jpeg_destroy_decompress(&cinfo);
        fclose(fp);
        return CG_ERR_IO;
    }
    jpeg_create_decompress(&cinfo);
    jpeg_stdio_src(&cinfo, fp);
    jpeg_read_header(&cinfo, TRUE);
    cinfo.out_color_space = grey ? JCS_GRAYSCALE : JCS_RGB;
    jpeg_start_decompress(&cinfo);
    if ((int)cinfo.output_width != width || (int)cinfo.output_height != height) {
        ret = CG_ERR_PARAM;
        jpeg_abort_decompress(&cinfo);
    } else {
        while (cinfo.output_scanline < cinfo.output_height) {
            row = buf + (size_t)cinfo.output_scanline * width * cinfo.output_components;
            jpeg_read_scanlines(&cinfo, &row, 1);
        }
        jpeg_finish_decompress(&cinfo);
    }
    jpeg_destroy_decompress(&cinfo);
    fclose(fp);
    return ret;
}

/* <path><name><suffix>, or <path><name>%03d<suffix> when idx >= 0. */
static char *file_name(const CinemaGraph *cg, const char *name, int idx,
                       const char *suffix)
{
    size_t len = strlen(cg->path) + strlen(name) + strlen(suffix) + 16;
    char *s = malloc(len);

    if (s == NULL)
        return NULL;
    if (idx >= 0)
        snprintf(s, len, "%s%s%03d%s", cg->path, name, idx, suffix);
    else
        snprintf(s, len, "%s%s%s", cg->path, name, suffix);
    return s;
}

static jint read_frame(const CinemaGraph *cg, int idx, unsigned char *buf)
{
    char *name = file_name(cg, CG_INPUT_NAME, idx, ".jpg");
    jint ret;

    if (name == NULL)
        return CG_ERR_MEMORY;
    ret = read_jpeg(name, cg->width, cg->height, 0, buf);
    free(name);
    return ret;
}

/* ---- GIF output ---- */

static void used_size(const CinemaGraph *cg, int *w, int *h)
{
    *w = cg->width - 2 * (cg->width * cg->offset / 100);
    *h = cg->height - 2 * (cg->height * cg->offset / 100);
}

static int cube_level(int v)
{
    return (v * 5 + 127) / 255;
}

/* Screen descriptor, 6x6x6 colour cube and endless loop, at the first frame. */
static jint put_screen(CinemaGraph *cg, int w, int h)
{
    static const unsigned char loop[3] = { 1, 0, 0 };
    GifColorType colours[256];
    ColorMapObject *map;
    int i, ok;

    memset(colours, 0, sizeof(colours));
    for (i = 0; i < 216; i++) {
        colours[i].Red = (i / 36) * 51;
        colours[i].Green = (i / 6 % 6) * 51;
        colours[i].Blue = (i % 6) * 51;
    }
    map = GifMakeMapObject(256, colours);
    if (map == NULL)
        return CG_ERR_MEMORY;
    EGifSetGifVersion(cg->gif, true);
    ok = EGifPutScreenDesc(cg->gif, w, h, 8, 0, map) == GIF_OK
        && EGifPutExtensionLeader(cg->gif, APPLICATION_EXT_FUNC_CODE) == GIF_OK
        && EGifPutExtensionBlock(cg->gif, 11, "NETSCAPE2.0") == GIF_OK
        && EGifPutExtensionBlock(cg->gif, 3, loop) == GIF_OK
        && EGifPutExtensionTrailer(cg->gif) == GIF_OK;
    GifFreeMapObject(map);
    if (!ok)
        return CG_ERR_IO;
    cg->gif_w = w;
    cg->gif_h = h;
    return CG_OK;
}

static void close_gif(CinemaGraph *cg)
{
    if (cg->gif != NULL)
        EGifCloseFile(cg->gif, NULL);
    cg->gif = NULL;
}

static void release(CinemaGraph *cg)
{
    close_gif(cg);
    free(cg->path);
    free(cg->mask);
    free(cg->base);
    cg->path = NULL;
    cg->mask = NULL;
    cg->base = NULL;
}

/* Blends frame into the base through the mask, crops, rotates, writes one GIF image. */
static jint compose(CinemaGraph *cg, const unsigned char *frame, int angle)
{
    GraphicsControlBlock gcb;
    GifByteType ext[4];
    GifPixelType *line;
    int uw, uh, mx, my, dw, dh, x, y, sx, sy, c, m, p;
    unsigned char rgb[3];
    jint ret = CG_OK;

    used_size(cg, &uw, &uh);
    mx = (cg->width - uw) / 2;
    my = (cg->height - uh) / 2;
    dw = (angle == 90 || angle == 270) ? uh : uw;
    dh = (angle == 90 || angle == 270) ? uw : uh;
    if (cg->frames == 0)
        ret = put_screen(cg, dw, dh);
    else if (dw != cg->gif_w || dh != cg->gif_h)
        ret = CG_ERR_PARAM;
    if (ret != CG_OK)
        return ret;

    memset(&gcb, 0, sizeof(gcb));
    gcb.DisposalMode = DISPOSE_DO_NOT;
    gcb.DelayTime = cg->delay;
    gcb.TransparentColor = NO_TRANSPARENT_COLOR;
    EGifGCBToExtension(&gcb, ext);
    if (EGifPutExtension(cg->gif, GRAPHICS_EXT_FUNC_CODE, 4, ext) != GIF_OK
            || EGifPutImageDesc(cg->gif, 0, 0, dw, dh, false, NULL) != GIF_OK)
        return CG_ERR_IO;

    line = malloc(dw);
    if (line == NULL)
        return CG_ERR_MEMORY;
    for (y = 0; y < dh && ret == CG_OK; y++) {
        for (x = 0; x < dw; x++) {
            /* clockwise rotation: source pixel of output (x, y) */
            switch (angle) {
            case 90:  sx = y;          sy = uh - 1 - x; break;
            case 180: sx = uw - 1 - x; sy = uh - 1 - y; break;
            case 270: sx = uw - 1 - y; sy = x;          break;
            default:  sx = x;          sy = y;          break;
            }
            p = (sy + my) * cg->width + sx + mx;
            m = cg->mask[p];
            m = m <= CG_MASK_LOW ? 0 : m >= CG_MASK_HIGH ? 255 : m;
            for (c = 0; c < 3; c++)
                rgb[c] = (frame[p * 3 + c] * m + cg->base[p * 3 + c] * (255 - m) + 127) / 255;
            line[x] = cube_level(rgb[0]) * 36 + cube_level(rgb[1]) * 6 + cube_level(rgb[2]);
        }
        if (EGifPutLine(cg->gif, line, dw) != GIF_OK)
            ret = CG_ERR_IO;
    }
    free(line);
    if (ret == CG_OK)
        cg->frames++;
    return ret;
}

/* ---- JNI ---- */

#define JNI(type, name) \
    JNIEXPORT type JNICALL Java_com_jalravik_app_cinemagraph_CinemaGraph_##name

JNI(jstring, getVersion)(JNIEnv *env, jclass cls, jint id)
{
    (void)cls;
    (void)id;
    return (*env)->NewStringUTF(env, CG_VERSION);
}

JNI(jint, createNativeObject)(JNIEnv *env, jobject obj)
{
    jint ret = CG_ERR_MEMORY;
    int i;

    (void)env;
    (void)obj;
    pthread_mutex_lock(&lock);
    for (i = 0; i < CG_MAX_OBJECTS; i++) {
        if (objects[i].id == 0) {
            memset(&objects[i], 0, sizeof(objects[i]));
            /* ids are not reused soon, so a stale handle finds nothing */
            while (find(next_id) != NULL)
                next_id = next_id >= 0x7fffffff ? 1 : next_id + 1;
            objects[i].id = next_id;
            next_id = next_id >= 0x7fffffff ? 1 : next_id + 1;
            ret = objects[i].id;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNI(void, deleteNativeObject)(JNIEnv *env, jobject obj, jint id)
{
    CinemaGraph *cg;

    (void)env;
    (void)obj;
    pthread_mutex_lock(&lock);
    cg = find(id);
    if (cg != NULL) {
        release(cg);
        cg->id = 0;
    }
    pthread_mutex_unlock(&lock);
}

JNI(jint, initialize)(JNIEnv *env, jobject obj, jint id, jint width, jint height)
{
    CinemaGraph *cg;
    jint ret = CG_OK;

    (void)env;
    (void)obj;
    pthread_mutex_lock(&lock);
    cg = find(id);
    if (cg == NULL) {
        ret = CG_ERR_STATE;
    } else if (width <= 0 || height <= 0) {
        ret = CG_ERR_PARAM;
    } else {
        release(cg);
        cg->width = width;
        cg->height = height;
        cg->frames = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNI(jint, finalize)(JNIEnv *env, jobject obj, jint id)
{
    CinemaGraph *cg;
    jint ret = CG_OK;

    (void)env;
    (void)obj;
    pthread_mutex_lock(&lock);
    cg = find(id);
    if (cg == NULL)
        ret = CG_ERR_STATE;
    else
        release(cg);
    pthread_mutex_unlock(&lock);
    return ret;
}

JNI(jint, setWorkingPath)(JNIEnv *env, jobject obj, jint id, jstring path)
{
    CinemaGraph *cg;
    const char *s;
    jint ret = CG_OK;

    (void)obj;
    if (path == NULL)
        return CG_ERR_PARAM;
    s = (*env)->GetStringUTFChars(env, path, NULL);
    if (s == NULL)
        return CG_ERR_MEMORY;
    pthread_mutex_lock(&lock);
    cg = find(id);
    if (cg == NULL) {
        ret = CG_ERR_STATE;
    } else {
        free(cg->path);
        cg->path = strdup(s);
        if (cg->path == NULL)
            ret = CG_ERR_MEMORY;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, path, s);
    return ret;
}

JNI(jint, setMask)(JNIEnv *env, jobject obj, jint id)
{
    CinemaGraph *cg;
    char *name;
    jint ret = CG_ERR_STATE;

    (void)env;
    (void)obj;
    pthread_mutex_lock(&lock);
    cg = find(id);
    if (cg != NULL && cg->width > 0 && cg->path != NULL) {
        ret = CG_ERR_MEMORY;
        if (cg->mask == NULL)
            cg->mask = malloc((size_t)cg->width * cg->height);
        name = file_name(cg, CG_MASK_NAME, -1, ".jpg");
        if (cg->mask != NULL && name != NULL)
            ret = read_jpeg(name, cg->width, cg->height, 1, cg->mask);
        free(name);
        if (ret != CG_OK) {
            free(cg->mask);
            cg->mask = NULL;
        }
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNI(jint, setBase)(JNIEnv *env, jobject obj, jint id, jint idx)
{
    CinemaGraph *cg;
    jint ret = CG_ERR_STATE;

    (void)env;
    (void)obj;
    pthread_mutex_lock(&lock);
    cg = find(id);
    if (cg != NULL && cg->width > 0 && cg->path != NULL) {
        ret = CG_ERR_MEMORY;
        if (cg->base == NULL)
            cg->base = malloc((size_t)cg->width * cg->height * 3);
        if (cg->base != NULL)
            ret = idx < 0 ? CG_ERR_PARAM : read_frame(cg, idx, cg->base);
        if (ret != CG_OK) {
            free(cg->base);
            cg->base = NULL;
        }
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

/* first..end-1 are the frames createCinemaGraph may add; delay_ms is the frame delay. */
JNI(jint, start)(JNIEnv *env, jobject obj, jint id, jint first, jint end, jint delay_ms)
{
    CinemaGraph *cg;
    char *name;
    jint ret = CG_ERR_STATE;

    (void)env;
    (void)obj;
    pthread_mutex_lock(&lock);
    cg = find(id);
    if (cg != NULL && cg->mask != NULL && cg->base != NULL) {
        close_gif(cg);
        ret = CG_ERR_PARAM;
        if (first >= 0 && end > first && delay_ms >= 0) {
            cg->first = first;
            cg->end = end;
            cg->delay = delay_ms / 10 > 65535 ? 65535 : (delay_ms + 5) / 10;
            cg->frames = 0;
            ret = CG_ERR_MEMORY;
            name = file_name(cg, CG_OUTPUT_NAME, -1, ".gif");
            if (name != NULL) {
                cg->gif = EGifOpenFileName(name, false, NULL);
                ret = cg->gif != NULL ? CG_OK : CG_ERR_IO;
            }
            free(name);
        }
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNI(jint, createCinemaGraph)(JNIEnv *env, jobject obj, jint id, jint idx, jint angle)
{
    CinemaGraph *cg;
    unsigned char *frame;
    jint ret = CG_ERR_STATE;

    (void)env;
    (void)obj;
    angle = (angle % 360 + 360) % 360;
    pthread_mutex_lock(&lock);
    cg = find(id);
    if (cg != NULL && cg->gif != NULL) {
        if (idx < cg->first || idx >= cg->end || angle % 90 != 0) {
            ret = CG_ERR_PARAM;
        } else {
            frame = malloc((size_t)cg->width * cg->height * 3);
            ret = frame == NULL ? CG_ERR_MEMORY : read_frame(cg, idx, frame);
            if (ret == CG_OK)
                ret = compose(cg, frame, angle);
            free(frame);
        }
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNI(jint, closeFile)(JNIEnv *env, jobject obj, jint id)
{
    CinemaGraph *cg;
    char *name;
    jint ret = CG_ERR_STATE;

    (void)env;
    (void)obj;
    pthread_mutex_lock(&lock);
    cg = find(id);
    if (cg != NULL && cg->gif != NULL) {
        ret = EGifCloseFile(cg->gif, NULL) == GIF_OK ? CG_OK : CG_ERR_IO;
        cg->gif = NULL;
        if (cg->frames == 0) {
            /* a GIF without images is not valid: remove it, report the order error */
            name = file_name(cg, CG_OUTPUT_NAME, -1, ".gif");
            if (name != NULL)
                remove(name);
            free(name);
            ret = CG_ERR_STATE;
        }
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNI(jint, getOffsetSize)(JNIEnv *env, jobject obj, jint id)
{
    CinemaGraph *cg;
    jint ret = CG_ERR_STATE;

    (void)env;
    (void)obj;
    pthread_mutex_lock(&lock);
    cg = find(id);
    if (cg != NULL)
        ret = cg->offset;
    pthread_mutex_unlock(&lock);
    return ret;
}

/* Crop of size percent on each side; 0..49, other values are ignored. */
JNI(void, setOffsetSize)(JNIEnv *env, jobject obj, jint id, jint size)
{
    CinemaGraph *cg;

    (void)env;
    (void)obj;
    pthread_mutex_lock(&lock);
    cg = find(id);
    if (cg != NULL && size >= 0 && size < 50)
        cg->offset = size;
    pthread_mutex_unlock(&lock);
}

/* Writes {used width, used height}; the wrapper turns them into margins. */
JNI(void, getMarginSize)(JNIEnv *env, jobject obj, jint id, jintArray size)
{
    CinemaGraph *cg;
    jint wh[2];
    int found = 0;

    (void)obj;
    pthread_mutex_lock(&lock);
    cg = find(id);
    if (cg != NULL) {
        used_size(cg, &wh[0], &wh[1]);
        found = 1;
    }
    pthread_mutex_unlock(&lock);
    if (found && size != NULL && (*env)->GetArrayLength(env, size) >= 2)
        (*env)->SetIntArrayRegion(env, size, 0, 2, wh);
}
