/*
 * libjscsapi.so - STAND-IN for the SCADAsoft runtime library (libjscsapi).
 *
 * This is not the SCADAsoft product. It is a small in-memory imitation written from the
 * Java callers (003_scadasoft jna/api interfaces and services/proxy classes), so that the
 * bridge can run and be tested without SCADAsoft.
 * It exports the JNA_* functions and the plain value accessors the Java side binds, keeps a
 * model (DBM points and metadata, OLS lists, alarms/events, commands, DAC/DacSim variables,
 * DPC statuses, TSC tasks, GRC sequences, replay/record snapshots) loaded from a seed file,
 * and calls the Java callbacks from one native dispatcher thread.
 *
 * Seed file: $SCS_STUB_MODEL, else jscsapi.seed next to the .so, else in its parent folder.
 * Unknown DBM addresses are refused (SCS_STUB_STRICT=0 creates them on write instead).
 * Other environment: SCS_STUB_CB_DELAY_MS, SCS_STUB_GRC_STEP_MS,
 * SCS_STUB_ALARM_LIST, SCS_STUB_EVENT_LIST.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <fnmatch.h>
#include <math.h>
#include <pthread.h>
#include <regex.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>

#define API __attribute__((visibility("default")))

typedef struct { int64_t tv_sec; int64_t tv_usec; } SCSTimeField;
typedef void (*ASCChangeStateNotification)(const char*);
typedef void (*StateNotification)(int);
typedef void (*DbmReadFunc)(int, void**);
typedef void (*DBMNotification)(int, int, void*);
typedef void (*OLSNotification)(int, int, void**, int, void**);
typedef void (*CTLNotification)(const char*, int, int, char**, const char*);
typedef void (*DACNotification)(int, int, void**, int*, int*, char**, int*);
typedef int (*DACSIMNotification)(int, char**, int*, char**);
typedef void (*GRCNotification)(const char*, int, int);

/* ================================================================ utilities */

#define VEC(T) struct { T* a; int n, cap; }
#define VPUSH(v, x) do { if ((v).n == (v).cap) { (v).cap = (v).cap ? 2 * (v).cap : 8; \
	(v).a = realloc((v).a, (v).cap * sizeof(*(v).a)); } (v).a[(v).n++] = (x); } while (0)
#define VDEL(v, i) do { memmove(&(v).a[i], &(v).a[(i) + 1], ((v).n - (i) - 1) * sizeof(*(v).a)); (v).n--; } while (0)

static pthread_mutex_t G = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
#define LOCK() pthread_mutex_lock(&G)
#define UNLOCK() pthread_mutex_unlock(&G)

static char* xs(const char* s) { return strdup(s ? s : ""); }
static int eq(const char* a, const char* b) { return strcmp(a ? a : "", b ? b : "") == 0; }
static void sset(char** d, const char* s) { free(*d); *d = xs(s); }
static int64_t mono_ms(void) { struct timespec t; clock_gettime(CLOCK_MONOTONIC, &t); return t.tv_sec * 1000LL + t.tv_nsec / 1000000; }
static int64_t real_ms(void) { struct timespec t; clock_gettime(CLOCK_REALTIME, &t); return t.tv_sec * 1000LL + t.tv_nsec / 1000000; }
static char* trim(char* s) {
	while (*s == ' ' || *s == '\t') s++;
	char* e = s + strlen(s);
	while (e > s && (e[-1] == ' ' || e[-1] == '\t' || e[-1] == '\r' || e[-1] == '\n')) *--e = 0;
	return s;
}
static int parse_num(const char* s, double* d) {
	char* e; if (!s || !*s) return 0;
	*d = strtod(s, &e);
	while (*e == ' ') e++;
	return *e == 0 && isfinite(*d);
}
static int is_int_text(const char* s) {
	if (*s == '-') s++;
	if (!*s) return 0;
	for (; *s; s++) if (*s < '0' || *s > '9') return 0;
	return 1;
}
static char* fmt_float(float f) {
	char b[64];
	for (int p = 6; p <= 9; p++) { snprintf(b, sizeof b, "%.*g", p, (double)f); if (strtof(b, NULL) == f) break; }
	return strdup(b);
}
static char* fmt(const char* f, ...) __attribute__((format(printf, 1, 2)));
static char* fmt(const char* f, ...) { va_list ap; char* r = NULL; va_start(ap, f); if (vasprintf(&r, f, ap) < 0) r = NULL; va_end(ap); return r; }

/* per-thread arena for STUB-OWNED outputs: released at the next call that returns such data */
static __thread void** ar_p; static __thread int ar_n, ar_cap;
static void ar_reset(void) { for (int i = 0; i < ar_n; i++) free(ar_p[i]); ar_n = 0; }
static void* am(size_t n) {
	void* p = calloc(1, n ? n : 1);
	if (ar_n == ar_cap) { ar_cap = ar_cap ? 2 * ar_cap : 32; ar_p = realloc(ar_p, ar_cap * sizeof(void*)); }
	ar_p[ar_n++] = p; return p;
}
static char* ads(const char* s) { s = s ? s : ""; char* p = am(strlen(s) + 1); strcpy(p, s); return p; }
typedef VEC(char*) SV;
static char** alist(SV* v) { char** r = am((v->n + 1) * sizeof(char*)); for (int i = 0; i < v->n; i++) r[i] = ads(v->a[i]); return r; }

/* base64 */
static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
static char* b64enc(const uint8_t* b, int n) {
	char* o = malloc(4 * ((n + 2) / 3) + 1), *p = o;
	for (int i = 0; i < n; i += 3) {
		uint32_t v = b[i] << 16 | (i + 1 < n ? b[i + 1] << 8 : 0) | (i + 2 < n ? b[i + 2] : 0);
		*p++ = B64[v >> 18 & 63]; *p++ = B64[v >> 12 & 63];
		*p++ = i + 1 < n ? B64[v >> 6 & 63] : '='; *p++ = i + 2 < n ? B64[v & 63] : '=';
	}
	*p = 0; return o;
}
static uint8_t* b64dec(const char* s, int* n) {
	uint8_t* o = malloc(strlen(s) * 3 / 4 + 4); uint32_t v = 0; int bits = 0; *n = 0;
	for (; *s; s++) {
		const char* c = strchr(B64, *s);
		if (*s == '=' || *s == '\n' || *s == '\r' || *s == ' ') continue;
		if (!c) { free(o); return NULL; }
		v = v << 6 | (uint32_t)(c - B64); bits += 6;
		if (bits >= 8) { bits -= 8; o[(*n)++] = (uint8_t)(v >> bits); }
	}
	return o;
}

/* variable spec matching (DacSim): "*" / "" all, glob, else every ';' token of spec among name's tokens */
static int has_tok(const char* name, const char* t, size_t tl) {
	for (const char* p = name; *p;) {
		const char* e = strchr(p, ';'); size_t l = e ? (size_t)(e - p) : strlen(p);
		if (l == tl && !strncmp(p, t, tl)) return 1;
		if (!e) break; p = e + 1;
	}
	return 0;
}
static int spec_match(const char* spec, const char* name) {
	if (!spec || !*spec || !strcmp(spec, "*")) return 1;
	if (strpbrk(spec, "*?")) return fnmatch(spec, name, 0) == 0;
	for (const char* p = spec; *p;) {
		const char* e = strchr(p, ';'); size_t l = e ? (size_t)(e - p) : strlen(p);
		if (l && !has_tok(name, p, l)) return 0;
		if (!e) break; p = e + 1;
	}
	return 1;
}

/* ================================================================ configuration, dispatcher */

static int g_strict = 1, g_delay = 50, g_grcstep = 100;
static const char* g_almlist = "AlarmList", *g_evtlist = "EventList";
static ASCChangeStateNotification g_asc;
static int stub_load(const char* path);

typedef struct Ev { int64_t due; void (*run)(struct Ev*); int a, b; void* p; void (*fp)(void*); struct Ev* nx; } Ev;
static Ev* q;
static pthread_mutex_t QM = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t QC = PTHREAD_COND_INITIALIZER;
static pthread_t g_thr; static int g_run, g_started, g_gen;

static void enq(int delay, void (*run)(Ev*), int a, int b, void* p, void (*fp)(void*)) {
	Ev* e = calloc(1, sizeof *e);
	e->due = mono_ms() + delay; e->run = run; e->a = a; e->b = b; e->p = p; e->fp = fp;
	pthread_mutex_lock(&QM);
	Ev** pp = &q;
	while (*pp && (*pp)->due <= e->due) pp = &(*pp)->nx;
	e->nx = *pp; *pp = e;
	pthread_cond_signal(&QC);
	pthread_mutex_unlock(&QM);
}
static void poll_tick(void);
static void* dispatcher(void* x) {
	int gen = (int)(intptr_t)x;
	while (g_run && gen == g_gen) {
		pthread_mutex_lock(&QM);
		Ev* e = NULL;
		if (q && q->due <= mono_ms()) { e = q; q = e->nx; }
		else {
			int64_t w = q ? q->due - mono_ms() : 10; if (w > 10) w = 10; if (w < 1) w = 1;
			struct timespec ts; clock_gettime(CLOCK_REALTIME, &ts);
			ts.tv_nsec += w * 1000000; ts.tv_sec += ts.tv_nsec / 1000000000; ts.tv_nsec %= 1000000000;
			pthread_cond_timedwait(&QC, &QM, &ts);
		}
		pthread_mutex_unlock(&QM);
		if (e) { e->run(e); if (e->fp) e->fp(e->p); free(e); }
		else poll_tick();
	}
	return NULL;
}
static void start_dispatcher(void) {
	pthread_mutex_lock(&QM);
	if (!g_started) { g_run = g_started = 1; pthread_create(&g_thr, NULL, dispatcher, (void*)(intptr_t)++g_gen); }
	pthread_mutex_unlock(&QM);
}
static void stop_dispatcher(void) {
	pthread_mutex_lock(&QM);
	int was = g_started; g_run = g_started = 0; pthread_cond_signal(&QC);
	pthread_mutex_unlock(&QM);
	if (was) { if (pthread_equal(g_thr, pthread_self())) pthread_detach(g_thr); else pthread_join(g_thr, NULL); }
}

static pthread_once_t g_once = PTHREAD_ONCE_INIT;
static void init_once(void) {
	const char* s;
	if ((s = getenv("SCS_STUB_STRICT"))) g_strict = atoi(s);
	if ((s = getenv("SCS_STUB_CB_DELAY_MS"))) g_delay = atoi(s);
	if ((s = getenv("SCS_STUB_GRC_STEP_MS"))) g_grcstep = atoi(s);
	if ((s = getenv("SCS_STUB_ALARM_LIST")) && *s) g_almlist = s;
	if ((s = getenv("SCS_STUB_EVENT_LIST")) && *s) g_evtlist = s;
	if ((s = getenv("SCS_STUB_MODEL")) && *s) stub_load(s);
	else {
		Dl_info di;
		if (dladdr((void*)init_once, &di) && di.dli_fname) {
			char* d = xs(di.dli_fname), *sl = strrchr(d, '/');
			if (sl) *sl = 0; else strcpy(d, ".");
			char* p = fmt("%s/jscsapi.seed", d);
			if (stub_load(p) < 0) { free(p); p = fmt("%s/../jscsapi.seed", d); stub_load(p); }
			free(p); free(d);
		}
	}
	start_dispatcher();
}
#define INIT() pthread_once(&g_once, init_once)

/* ================================================================ connections */

typedef struct { int h, state; char* env, *srv; StateNotification cb; } Conn;
static VEC(Conn*) g_conn; static int g_nexth = 1;
static Conn* conn_find(int h) { for (int i = 0; i < g_conn.n; i++) if (g_conn.a[i]->h == h) return g_conn.a[i]; return NULL; }
static Conn* CONN(int h) { Conn* c = conn_find(h); return c && c->state == 1 ? c : NULL; }
#define ENTER(h, err) INIT(); LOCK(); if (!CONN(h)) { UNLOCK(); return err; }
#define RET(x) do { int r_ = (x); UNLOCK(); return r_; } while (0)

static void ev_state(Ev* e) {
	LOCK(); Conn* c = conn_find(e->a); StateNotification cb = c ? c->cb : NULL; UNLOCK();
	if (cb) cb(e->b);
}
static void ev_asc(Ev* e) { if (g_asc) g_asc((const char*)e->p); }

static int connect_(const char* env, const char* srv, StateNotification cb) {
	INIT();
	if (!env || !*env || !srv || !*srv) return -1;
	LOCK();
	Conn* c = calloc(1, sizeof *c);
	c->h = g_nexth++; c->state = 1; c->env = xs(env); c->srv = xs(srv); c->cb = cb;
	VPUSH(g_conn, c);
	int h = c->h;
	UNLOCK();
	if (cb) cb(1);
	return h;
}
API int JNA_ConnectToOlsServer(const char* e, const char* s, StateNotification cb) { return connect_(e, s, cb); }
API int JNA_ConnectToAlmServer(const char* e, const char* s, StateNotification cb) { return connect_(e, s, cb); }
API int JNA_ConnectToCtlServer(const char* e, const char* s, StateNotification cb) { return connect_(e, s, cb); }
API int JNA_ConnectToDbmPoller(const char* e, const char* s, StateNotification cb) { return connect_(e, s, cb); }
API int JNA_ConnectToDbmServer(const char* e, const char* s, StateNotification cb) { return connect_(e, s, cb); }
API int JNA_ConnectToDpcEqpServer(const char* e, const char* s, StateNotification cb) { return connect_(e, s, cb); }
API int JNA_ConnectToGrcServer(const char* e, const char* s, StateNotification cb) { return connect_(e, s, cb); }
API int JNA_ConnectToDacServer(const char* e, const char* s, StateNotification cb) { return connect_(e, s, cb); }
API int JNA_ConnectToDacSimServer(const char* e, const char* s, StateNotification cb) { return connect_(e, s, cb); }
API int JNA_ConnectToTscServer(const char* e, const char* s, StateNotification cb) { return connect_(e, s, cb); }
API int JNA_ConnectToSCSRplRecordServer(const char* e, const char* s, StateNotification cb) { return connect_(e, s, cb); }
API int JNA_ConnectToSCSRplReplayServer(const char* e, const char* s, StateNotification cb) { return connect_(e, s, cb); }
API int JNA_ConnectToServer(const char* e, const char* s, StateNotification cb) { return connect_(e, s, cb); }

API int JNA_SCSInitialize(const char* appName, const char* cmdLine, int msgOpts, ASCChangeStateNotification cb) {
	(void)appName; (void)cmdLine; (void)msgOpts;
	INIT();
	LOCK(); int first = g_asc == NULL; if (cb) g_asc = cb; UNLOCK();
	start_dispatcher();
	if (first && cb) enq(g_delay, ev_asc, 0, 0, (void*)"SCS_UP_INFO", NULL); /* servers are up */
	return 0;
}
API int JNA_SCSExit(void) { INIT(); stop_dispatcher(); return 0; }
API void JNA_Exit(int ret) { stop_dispatcher(); exit(ret); }

API void JNA_FreeCharArray(char** a, int n) { if (!a) return; for (int i = 0; i < n; i++) free(a[i]); free(a); }
API void JNA_FreeMem(void* p) { free(p); }
API void JNA_MemoryReleaseLongLongArray(int64_t* v) { free(v); }
API void JNA_MemoryReleaseString(char* s) { free(s); }
API void JNA_MemoryReleaseStringArray(char** a, int n) { JNA_FreeCharArray(a, n); }

/* ================================================================ values (DBM points, OLS cells) */

typedef struct { int32_t i; float f; char* s; int64_t sec, usec; uint8_t* b; int nb; } Cell;
typedef struct { int type; char* name; Cell* c; } Col;
typedef struct { int id, type, shape, nf, nr; Col* cols; void** scr; int nscr; } DV; /* shape 0 scalar 1 vector 2 table */

static int type_code(const char* t) {
	static const char* n[] = { "int", "float", "string", "time", "bytes", "enum" }; static const int c[] = { 1, 2, 3, 5, 7, 9 };
	for (int i = 0; i < 6; i++) if (!strcasecmp(t, n[i])) return c[i];
	return atoi(t);
}
static void cell_free(Cell* c) { free(c->s); free(c->b); memset(c, 0, sizeof *c); }
static void cell_copy(Cell* d, const Cell* s) {
	*d = *s; d->s = s->s ? strdup(s->s) : NULL;
	if (s->b) { d->b = malloc(s->nb + 1); memcpy(d->b, s->b, s->nb); }
}
/* strict parse of a text into a typed cell (b64: bytes text is base64) */
static int cell_parse(int type, const char* t, Cell* c, int b64) {
	double d; memset(c, 0, sizeof *c); t = t ? t : "";
	switch (type) {
	case 1: if (!parse_num(t, &d)) return -1; c->i = (int32_t)(d + 0.5 - (d < 0 && d != floor(d))); if (is_int_text(t)) c->i = (int32_t)strtol(t, NULL, 10); return 0;
	case 2: if (!parse_num(t, &d)) return -1; c->f = (float)d; return 0;
	case 5: {
		long long s, u;
		if (sscanf(t, "%lld %lld", &s, &u) == 2) { c->sec = s; c->usec = u; return 0; }
		if (!parse_num(t, &d)) return -1; c->sec = (int64_t)d; c->usec = (int64_t)((d - floor(d)) * 1e6); return 0; }
	case 7:
		if (b64) { c->b = b64dec(t, &c->nb); return c->b ? 0 : -1; }
		c->nb = (int)strlen(t); c->b = malloc(c->nb + 1); memcpy(c->b, t, c->nb); return 0;
	default: c->s = strdup(t); return 0;
	}
}
/* lenient conversion (OLS values): never fails */
static void cell_conv(int type, const char* t, Cell* c) {
	if (cell_parse(type, t, c, 0) == 0) return;
	memset(c, 0, sizeof *c);
	if (type == 1) c->i = (int32_t)strtol(t ? t : "", NULL, 10);
	else if (type == 2) c->f = strtof(t ? t : "", NULL);
	else if (type == 5) c->sec = strtoll(t ? t : "", NULL, 10);
}
static char* cell_fmt(int type, const Cell* c) {
	switch (type) {
	case 1: return fmt("%d", c->i);
	case 2: return fmt_float(c->f);
	case 5: return fmt("%lld %lld", (long long)c->sec, (long long)c->usec);
	case 7: return b64enc(c->b, c->nb);
	default: return xs(c->s);
	}
}
static DV* dv_new(int shape, int nf, int nr) {
	DV* v = calloc(1, sizeof *v);
	v->shape = shape; v->nf = nf; v->nr = nr; v->cols = calloc(nf ? nf : 1, sizeof(Col));
	for (int i = 0; i < nf; i++) v->cols[i].c = calloc(nr ? nr : 1, sizeof(Cell));
	return v;
}
static void dv_free(DV* v) {
	if (!v) return;
	for (int i = 0; i < v->nf; i++) { for (int r = 0; r < v->nr; r++) cell_free(&v->cols[i].c[r]); free(v->cols[i].c); free(v->cols[i].name); }
	for (int i = 0; i < v->nscr; i++) free(v->scr[i]);
	free(v->cols); free(v->scr); free(v);
}
static DV* dv_clone(const DV* s) {
	DV* v = dv_new(s->shape, s->nf, s->nr); v->type = s->type; v->id = s->id;
	for (int i = 0; i < s->nf; i++) {
		v->cols[i].type = s->cols[i].type; v->cols[i].name = s->cols[i].name ? strdup(s->cols[i].name) : NULL;
		for (int r = 0; r < s->nr; r++) cell_copy(&v->cols[i].c[r], &s->cols[i].c[r]);
	}
	return v;
}
static DV* dv_scalar(int type, const char* t, int b64) {
	DV* v = dv_new(0, 1, 1); v->type = v->cols[0].type = type;
	if (cell_parse(type, t, &v->cols[0].c[0], b64)) { dv_free(v); return NULL; }
	return v;
}
static char* dv_ser(const DV* v) {
	size_t n = 0; char* b = NULL; FILE* f = open_memstream(&b, &n);
	fprintf(f, "%d/%d/%d/%d", v->type, v->shape, v->nf, v->nr);
	for (int i = 0; i < v->nf; i++) for (int r = 0; r < v->nr; r++) {
		char* s = cell_fmt(v->cols[i].type, &v->cols[i].c[r]); fprintf(f, "|%s", s); free(s);
	}
	fclose(f); return b;
}
static void* dv_scr(DV* v, size_t n) {
	v->scr = realloc(v->scr, (v->nscr + 1) * sizeof(void*));
	return v->scr[v->nscr++] = calloc(1, n ? n : 1);
}

/* ================================================================ DBM model */

typedef struct { char* addr; DV* v; } Point;
typedef struct { char* name; int type; char* def; } Attr;
typedef struct { int id, uid, st, mt, nst, nmt; char* name; VEC(Attr) at; } Cls;
typedef struct { char* path, *disp, *alias, *parent; int cls; } Inst;
typedef struct { char* addr, *text; int mode; } Formula;
typedef struct { int full; char* name; int64_t date; } Snap;
static VEC(Point*) g_pts; static VEC(Cls*) g_cls; static VEC(Inst*) g_inst; static VEC(Formula*) g_frm;
static VEC(char*) g_ufn; static VEC(char*) g_ufc; static VEC(Snap*) g_snap;

static Inst* inst_alias(const char* a) { for (int i = 0; i < g_inst.n; i++) if (g_inst.a[i]->alias && eq(g_inst.a[i]->alias, a)) return g_inst.a[i]; return NULL; }
static char* canon(const char* a) {
	a = a ? a : "";
	if (!strncmp(a, "<root>", 6)) { a += 6; if (*a == '.' || *a == ':') a++; }
	char* r;
	if (!strncmp(a, "<alias>", 7)) {
		const char* s = a + 7; size_t l = strcspn(s, ".:");
		char* al = strndup(s, l); Inst* in = inst_alias(al); free(al);
		r = in ? fmt("%s%s", in->path, s + l) : xs(a);
	} else r = xs(a);
	for (char* p = r; *p; p++) if (*p == ':') *p = '.';
	return r;
}
static Point* pt_find(const char* ca) { for (int i = 0; i < g_pts.n; i++) if (!strcmp(g_pts.a[i]->addr, ca)) return g_pts.a[i]; return NULL; }
static Cls* cls_id(int id) { for (int i = 0; i < g_cls.n; i++) if (g_cls.a[i]->id == id) return g_cls.a[i]; return NULL; }
static Cls* cls_name(const char* n) { for (int i = 0; i < g_cls.n; i++) if (eq(g_cls.a[i]->name, n)) return g_cls.a[i]; return NULL; }
static Inst* inst_path(const char* ca) { for (int i = 0; i < g_inst.n; i++) if (!strcmp(g_inst.a[i]->path, ca)) return g_inst.a[i]; return NULL; }
static Inst* inst_of(const char* ca) {
	Inst* best = NULL; size_t bl = 0;
	for (int i = 0; i < g_inst.n; i++) {
		size_t l = strlen(g_inst.a[i]->path);
		if (l > bl && !strncmp(ca, g_inst.a[i]->path, l) && (ca[l] == 0 || ca[l] == '.')) { best = g_inst.a[i]; bl = l; }
	}
	return best;
}
static Attr* cls_attr(Cls* c, const char* n) { if (c) for (int i = 0; i < c->at.n; i++) if (eq(c->at.a[i].name, n)) return &c->at.a[i]; return NULL; }
static Attr* attr_of(const char* ca) {
	Inst* in = inst_of(ca); size_t l = in ? strlen(in->path) : 0;
	return in && ca[l] == '.' ? cls_attr(cls_id(in->cls), ca + l + 1) : NULL;
}
/* current value of an address (a new value owned by the caller), type 0 when unknown */
static DV* pt_read(const char* addr) {
	char* ca = canon(addr); Point* p = pt_find(ca); DV* v = NULL;
	if (p) v = dv_clone(p->v);
	else {
		Attr* a = attr_of(ca);
		if (a && !(v = dv_scalar(a->type, a->def, 1))) { v = dv_new(0, 1, 1); v->type = v->cols[0].type = a->type; cell_conv(a->type, a->def, &v->cols[0].c[0]); }
	}
	free(ca);
	return v ? v : dv_new(0, 0, 0);
}
static void pt_set(const char* ca, DV* v) {
	Point* p = pt_find(ca);
	if (!p) { p = calloc(1, sizeof *p); p->addr = xs(ca); VPUSH(g_pts, p); } else dv_free(p->v);
	p->v = v;
}
/* value to store for a write of (type, text) at canonical address, NULL when refused */
static DV* pt_conv(const char* ca, int type, const char* t, int create) {
	Point* p = pt_find(ca);
	if (p) {
		if (p->v->shape) return NULL;
		int st = p->v->type; Cell c;
		if (st == 7 && type == 7) return dv_scalar(7, t, 1);
		if (cell_parse(st, t, &c, 0)) return NULL;
		cell_free(&c); return dv_scalar(st, t, 0);
	}
	if (type != 1 && type != 2 && type != 3 && type != 5 && type != 7 && type != 9) return NULL;
	Attr* a = attr_of(ca);
	if (a) return dv_scalar(a->type, t, type == 7 && a->type == 7);
	return create ? dv_scalar(type, t, 1) : NULL;
}
static int pt_write(const char* addr, int type, const char* t, int create) {
	char* ca = canon(addr); DV* v = pt_conv(ca, type, t, create);
	if (v) pt_set(ca, v);
	free(ca); return v ? 0 : -1;
}

/* ---------------------------------------------------------------- DBM value accessors */
static Cell* dv_c0(void* v) { DV* d = v; return d && d->nf > 0 && d->nr > 0 ? &d->cols[0].c[0] : NULL; }
static Col* dv_col(void* v, int f) { DV* d = v; return d && f >= 0 && f < d->nf ? &d->cols[f] : NULL; }
API int getDbmValueId(void* v) { return v ? ((DV*)v)->id : 0; }
API int getDbmValueType(void* v) { return v ? ((DV*)v)->type : 0; }
API int32_t getDbmValueAsInt(void* v) { Cell* c = dv_c0(v); return c ? (((DV*)v)->type == 2 ? (int32_t)c->f : c->i) : 0; }
API float getDbmValueAsFloat(void* v) { Cell* c = dv_c0(v); return c ? (((DV*)v)->type == 1 ? (float)c->i : c->f) : 0; }
API int getDbmValueAsByte(void* v, void** bytes) {
	Cell* c = dv_c0(v);
	if (bytes) *bytes = c && c->b ? (void*)c->b : v ? dv_scr(v, 1) : (void*)"";
	return c ? c->nb : 0;
}
API const char* getDbmValueAsString(void* v) { Cell* c = dv_c0(v); return c && c->s ? c->s : ""; }
API SCSTimeField getDbmValueAsTimeval(void* v) { Cell* c = dv_c0(v); SCSTimeField t = { 0, 0 }; if (c) { t.tv_sec = c->sec; t.tv_usec = c->usec; } return t; }
API int isVector(void* v) { return v && ((DV*)v)->shape == 1 ? 1 : 0; }
API int isTable(void* v) { return v && ((DV*)v)->shape == 2 ? 1 : 0; }
API int getDbmDataNbFields(void* v) { return v ? ((DV*)v)->nf : 0; }
API int getDbmDataNbRecords(void* v) { return v ? ((DV*)v)->nr : 0; }
API int getDbmFieldType(void* v, int f) { Col* c = dv_col(v, f); return c ? c->type : 0; }
API int getDbmValueAsIntVector(void* v, int f, int32_t** out) {
	Col* c = dv_col(v, f); int n = c ? ((DV*)v)->nr : 0;
	int32_t* o = v ? dv_scr(v, n * sizeof(int32_t)) : NULL;
	for (int i = 0; i < n; i++) o[i] = c->type == 2 ? (int32_t)c->c[i].f : c->c[i].i;
	if (out) *out = o; return n;
}
API int getDbmValueAsFloatVector(void* v, int f, float** out) {
	Col* c = dv_col(v, f); int n = c ? ((DV*)v)->nr : 0;
	float* o = v ? dv_scr(v, n * sizeof(float)) : NULL;
	for (int i = 0; i < n; i++) o[i] = c->type == 1 ? (float)c->c[i].i : c->c[i].f;
	if (out) *out = o; return n;
}
API int getDbmValueAsStringVector(void* v, int f, char*** out) {
	Col* c = dv_col(v, f); int n = c ? ((DV*)v)->nr : 0;
	char** o = v ? dv_scr(v, (n + 1) * sizeof(char*)) : NULL;
	for (int i = 0; i < n; i++) o[i] = c->c[i].s ? c->c[i].s : "";
	if (out) *out = o; return n;
}
API int getDbmValueAsTimeVector(void* v, int f, int64_t** sec, int64_t** usec) {
	Col* c = dv_col(v, f); int n = c ? ((DV*)v)->nr : 0;
	int64_t* s = v ? dv_scr(v, n * 8) : NULL, *u = v ? dv_scr(v, n * 8) : NULL;
	for (int i = 0; i < n; i++) { s[i] = c->c[i].sec; u[i] = c->c[i].usec; }
	if (sec) *sec = s; if (usec) *usec = u; return n;
}
API int getDbmValueAsByteVector(void* v, int f, void*** elems, int* elemSize) {
	Col* c = dv_col(v, f); int n = c ? ((DV*)v)->nr : 0, m = 0;
	for (int i = 0; i < n; i++) if (c->c[i].nb > m) m = c->c[i].nb;
	void** blk = calloc(1, n * sizeof(void*) + (size_t)n * m + 1);
	for (int i = 0; i < n; i++) { blk[i] = (char*)blk + n * sizeof(void*) + (size_t)i * m; if (c->c[i].nb) memcpy(blk[i], c->c[i].b, c->c[i].nb); }
	if (elems) *elems = blk; if (elemSize) *elemSize = m; return n;
}
API void freeDbmValueAsByteVectorData(void* p) { free(p); }

/* ================================================================ OLS model */

typedef struct { char* name; int type; } OFld;
typedef struct { int key, nc; Cell* c; } OEnt;
typedef struct { char* name; VEC(OFld) f; VEC(OEnt*) e; int next; } OList;
typedef struct { char* fld, *lit; int op; } Term;
typedef struct { int id, h, nf, nt; char* list; char** f; Term* t; OLSNotification cb; } OSub;
static VEC(OList*) g_ols; static VEC(OSub*) g_osub; static int g_osubid = 1;

static OList* ols_get(const char* n, int create) {
	for (int i = 0; i < g_ols.n; i++) if (eq(g_ols.a[i]->name, n)) return g_ols.a[i];
	if (!create) return NULL;
	OList* l = calloc(1, sizeof *l); l->name = xs(n); l->next = 1; VPUSH(g_ols, l); return l;
}
static int ols_fidx(OList* l, const char* n) { for (int i = 0; i < l->f.n; i++) if (eq(l->f.a[i].name, n)) return i; return -1; }
static int infer_type(const char* v) {
	double d; if (is_int_text(v)) return 1;
	return parse_num(v, &d) && strpbrk(v, ".eE") ? 2 : 3;
}
static int ols_addf(OList* l, const char* n, int type) {
	int i = ols_fidx(l, n); if (i >= 0) return i;
	OFld f = { xs(n), type }; VPUSH(l->f, f); return l->f.n - 1;
}
static OEnt* ent_find(OList* l, int key) { for (int i = 0; i < l->e.n; i++) if (l->e.a[i]->key == key) return l->e.a[i]; return NULL; }
static Cell* ent_cell(OList* l, OEnt* e, int fi) {
	if (fi < 0) return NULL;
	if (fi >= e->nc) { e->c = realloc(e->c, l->f.n * sizeof(Cell)); memset(e->c + e->nc, 0, (l->f.n - e->nc) * sizeof(Cell)); e->nc = l->f.n; }
	return &e->c[fi];
}
static OEnt* ent_clone(OEnt* s) {
	OEnt* e = calloc(1, sizeof *e); e->key = s->key; e->nc = s->nc; e->c = calloc(s->nc + 1, sizeof(Cell));
	for (int i = 0; i < s->nc; i++) cell_copy(&e->c[i], &s->c[i]);
	return e;
}
static void ent_free(OEnt* e) { if (!e) return; for (int i = 0; i < e->nc; i++) cell_free(&e->c[i]); free(e->c); free(e); }
static void ent_set(OList* l, OEnt* e, const char* fn, const char* v) {
	v = v ? v : "";
	int fi = ols_addf(l, fn, infer_type(v));
	Cell* c = ent_cell(l, e, fi); cell_free(c); cell_conv(l->f.a[fi].type, v, c);
}
static char* ent_text(OList* l, OEnt* e, const char* fn) {
	int fi = ols_fidx(l, fn);
	return fi < 0 ? xs("") : cell_fmt(l->f.a[fi].type, ent_cell(l, e, fi));
}
static int ent_int(OList* l, OEnt* e, const char* fn) { int fi = ols_fidx(l, fn); return fi < 0 ? 0 : ent_cell(l, e, fi)->i; }

/* filter: term ((AND|&&) term)*, term := field op literal */
enum { OP_EQ, OP_NE, OP_LT, OP_LE, OP_GT, OP_GE };
static int flt_parse(const char* s, Term** out, int* nt) {
	*out = NULL; *nt = 0;
	if (!s) return 0;
	char* buf = strdupa(s), *p = trim(buf);
	while (p && *p) {
		char* nx = NULL, *a = strstr(p, "&&"), *b = strcasestr(p, " AND ");
		if (a && (!b || a < b)) { *a = 0; nx = a + 2; } else if (b) { *b = 0; nx = b + 5; }
		char* t = trim(p), *o = strpbrk(t, "=!<>");
		if (!o || o == t) goto bad;
		int op; char* lit;
		if (!strncmp(o, "==", 2)) { op = OP_EQ; lit = o + 2; } else if (!strncmp(o, "!=", 2) || !strncmp(o, "<>", 2)) { op = OP_NE; lit = o + 2; }
		else if (!strncmp(o, "<=", 2)) { op = OP_LE; lit = o + 2; } else if (!strncmp(o, ">=", 2)) { op = OP_GE; lit = o + 2; }
		else if (*o == '=') { op = OP_EQ; lit = o + 1; } else if (*o == '<') { op = OP_LT; lit = o + 1; }
		else if (*o == '>') { op = OP_GT; lit = o + 1; } else goto bad;
		*o = 0; t = trim(t); lit = trim(lit);
		if (!*t || !*lit || strpbrk(lit, "=<>!")) goto bad;
		size_t ll = strlen(lit);
		if (ll >= 2 && (lit[0] == '\'' || lit[0] == '"') && lit[ll - 1] == lit[0]) { lit[ll - 1] = 0; lit++; }
		*out = realloc(*out, (*nt + 1) * sizeof(Term));
		(*out)[*nt].fld = xs(t); (*out)[*nt].lit = xs(lit); (*out)[(*nt)++].op = op;
		p = nx ? trim(nx) : NULL;
		if (nx && !*p) goto bad;
	}
	return 0;
bad:
	for (int i = 0; i < *nt; i++) { free((*out)[i].fld); free((*out)[i].lit); }
	free(*out); *out = NULL; *nt = 0; return -1;
}
static int flt_match(OList* l, Term* t, int nt, OEnt* e) {
	for (int i = 0; i < nt; i++) {
		char* v = ent_text(l, e, t[i].fld); double a, b; int c;
		if (parse_num(v, &a) && parse_num(t[i].lit, &b)) c = a < b ? -1 : a > b;
		else c = strcmp(v, t[i].lit);
		free(v);
		int ok = t[i].op == OP_EQ ? c == 0 : t[i].op == OP_NE ? c != 0 : t[i].op == OP_LT ? c < 0 :
			t[i].op == OP_LE ? c <= 0 : t[i].op == OP_GT ? c > 0 : c >= 0;
		if (!ok) return 0;
	}
	return 1;
}

/* callback payload */
typedef struct { char* name; int type; } OFV;
typedef struct { int mode, key, nf; Cell* c; int* ty; } ODV;
typedef struct { int n, nf, cap; ODV** e; OFV** f; int* ty; int* fi; } OPay;
static OPay* opay_new(OList* l, int nf, char** f) {
	OPay* p = calloc(1, sizeof *p);
	p->nf = nf ? nf : l->f.n;
	p->f = calloc(p->nf + 1, sizeof(OFV*)); p->ty = calloc(p->nf + 1, sizeof(int)); p->fi = calloc(p->nf + 1, sizeof(int));
	for (int j = 0; j < p->nf; j++) {
		int fi = nf ? ols_fidx(l, f[j]) : j;
		p->f[j] = calloc(1, sizeof(OFV)); p->f[j]->name = xs(nf ? f[j] : l->f.a[j].name);
		p->fi[j] = fi; p->ty[j] = p->f[j]->type = fi < 0 ? 3 : l->f.a[fi].type;
	}
	return p;
}
static void opay_add(OPay* p, OList* l, OEnt* e, int mode) {
	if (p->n == p->cap) { p->cap = p->cap ? 2 * p->cap : 8; p->e = realloc(p->e, p->cap * sizeof(ODV*)); }
	ODV* d = calloc(1, sizeof *d); d->mode = mode; d->key = e->key; d->nf = p->nf; d->ty = p->ty;
	d->c = calloc(p->nf + 1, sizeof(Cell));
	for (int j = 0; j < p->nf; j++) {
		if (p->fi[j] < 0) d->c[j].s = xs("");
		else cell_copy(&d->c[j], ent_cell(l, e, p->fi[j]));
	}
	p->e[p->n++] = d;
}
static void opay_free(void* x) {
	OPay* p = x; if (!p) return;
	for (int i = 0; i < p->n; i++) { for (int j = 0; j < p->nf; j++) cell_free(&p->e[i]->c[j]); free(p->e[i]->c); free(p->e[i]); }
	for (int j = 0; j < p->nf; j++) { free(p->f[j]->name); free(p->f[j]); }
	free(p->e); free(p->f); free(p->ty); free(p->fi); free(p);
}
static OSub* osub_find(int id) { for (int i = 0; i < g_osub.n; i++) if (g_osub.a[i]->id == id) return g_osub.a[i]; return NULL; }
static void ev_ols(Ev* e) {
	LOCK(); OSub* s = osub_find(e->a); OLSNotification cb = s ? s->cb : NULL; UNLOCK();
	OPay* p = e->p;
	if (cb) cb(e->a, p->n, (void**)p->e, p->nf, (void**)p->f);
}
/* notify subscribers of list l: old[i]/cur[i] (NULL old = created, NULL cur = deleted) */
static void ols_notify(OList* l, OEnt** old, OEnt** cur, int n) {
	for (int s = 0; s < g_osub.n; s++) {
		OSub* sb = g_osub.a[s];
		if (!eq(sb->list, l->name)) continue;
		OPay* p = opay_new(l, sb->nf, sb->f);
		for (int i = 0; i < n; i++) {
			int mb = old[i] && flt_match(l, sb->t, sb->nt, old[i]), ma = cur[i] && flt_match(l, sb->t, sb->nt, cur[i]);
			if (!old[i]) { if (ma) opay_add(p, l, cur[i], 1); }
			else if (!cur[i]) { if (mb) opay_add(p, l, old[i], 3); }
			else if (mb && ma) opay_add(p, l, cur[i], 2);
			else if (mb) opay_add(p, l, cur[i], 3);
			else if (ma) opay_add(p, l, cur[i], 1);
		}
		if (p->n) enq(g_delay, ev_ols, sb->id, 0, p, opay_free); else opay_free(p);
	}
}
static int ols_create(OList* l, int nf, char** f, char** v) {
	OEnt* e = calloc(1, sizeof *e); e->key = l->next++;
	for (int j = 0; j < nf; j++) ent_set(l, e, f && f[j] ? f[j] : "", v ? v[j] : "");
	VPUSH(l->e, e);
	OEnt* old = NULL; ols_notify(l, &old, &e, 1);
	return e->key;
}
static int ols_update(OList* l, int nk, int* keys, int nf, char** f, char** v) {
	OEnt** old = calloc(nk + 1, sizeof(OEnt*)), **cur = calloc(nk + 1, sizeof(OEnt*)); int n = 0;
	for (int i = 0; i < nk; i++) {
		OEnt* e = ent_find(l, keys[i]); if (!e) continue;
		old[n] = ent_clone(e); cur[n++] = e;
		for (int j = 0; j < nf; j++) ent_set(l, e, f && f[j] ? f[j] : "", v ? v[i * nf + j] : "");
	}
	ols_notify(l, old, cur, n);
	for (int i = 0; i < n; i++) ent_free(old[i]);
	free(old); free(cur); return 0;
}
static int ols_delete(OList* l, int nk, int* keys) {
	OEnt** old = calloc(nk + 1, sizeof(OEnt*)), **cur = calloc(nk + 1, sizeof(OEnt*)); int n = 0;
	for (int i = 0; i < nk; i++)
		for (int k = 0; k < l->e.n; k++) if (l->e.a[k]->key == keys[i]) { old[n++] = l->e.a[k]; VDEL(l->e, k); break; }
	ols_notify(l, old, cur, n);
	for (int i = 0; i < n; i++) ent_free(old[i]);
	free(old); free(cur); return 0;
}

API int JNA_OlsServer_Subscribe(int h, const char* list, char** fields, int nbFields, const char* filter, OLSNotification cb) {
	ENTER(h, -1);
	Term* t; int nt;
	if (!list || !*list || flt_parse(filter, &t, &nt)) RET(-1);
	OList* l = ols_get(list, 1);
	OSub* s = calloc(1, sizeof *s);
	s->id = g_osubid++; s->h = h; s->list = xs(list); s->t = t; s->nt = nt; s->cb = cb;
	s->nf = fields ? nbFields : 0; s->f = calloc(s->nf + 1, sizeof(char*));
	for (int i = 0; i < s->nf; i++) s->f[i] = xs(fields[i]);
	VPUSH(g_osub, s);
	OPay* p = opay_new(l, s->nf, s->f);
	for (int i = 0; i < l->e.n; i++) if (flt_match(l, t, nt, l->e.a[i])) opay_add(p, l, l->e.a[i], 1);
	enq(g_delay, ev_ols, s->id, 0, p, opay_free);
	RET(s->id);
}
API int JNA_OlsServer_Unsubscribe(int h, int subId) {
	ENTER(h, -1);
	for (int i = 0; i < g_osub.n; i++) if (g_osub.a[i]->id == subId) { VDEL(g_osub, i); RET(0); }
	RET(-1);
}
API int JNA_OlsServer_Read(int h, const char* list, char** fields, int nbFields, const char* filter, OLSNotification cb) {
	ENTER(h, -1);
	Term* t; int nt; OList* l = ols_get(list, 0);
	if (!l || flt_parse(filter, &t, &nt)) RET(-1);
	char** f = calloc(nbFields + 1, sizeof(char*)); if (!fields) nbFields = 0;
	for (int i = 0; i < nbFields; i++) f[i] = fields[i] ? fields[i] : "";
	OPay* p = opay_new(l, nbFields, f);
	for (int i = 0; i < l->e.n; i++) if (flt_match(l, t, nt, l->e.a[i])) opay_add(p, l, l->e.a[i], 1);
	for (int i = 0; i < nt; i++) { free(t[i].fld); free(t[i].lit); }
	free(t); free(f);
	UNLOCK();
	if (cb) cb(-1, p->n, (void**)p->e, p->nf, (void**)p->f);
	opay_free(p);
	return 0;
}
API int JNA_OlsServer_DeleteEntries(int h, const char* list, int* keys, int nbKeys) {
	ENTER(h, -1); OList* l = ols_get(list, 0);
	RET(l ? ols_delete(l, keys ? nbKeys : 0, keys) : -1);
}
API int JNA_OlsServer_UpdateEntries(int h, const char* list, int* keys, char** fields, char** values, int nbKeys, int nbFields) {
	ENTER(h, -1); OList* l = ols_get(list, 0);
	RET(l ? ols_update(l, keys ? nbKeys : 0, keys, nbFields, fields, values) : -1);
}
API int JNA_OlsServer_CreateEntry(int h, const char* list, char** fields, char** values, int nbFields) {
	ENTER(h, -1);
	if (!list || !*list) RET(-1);
	RET(ols_create(ols_get(list, 1), fields ? nbFields : 0, fields, values));
}
API int getOlsDataMode(void* e) { return e ? ((ODV*)e)->mode : 0; }
API int getOlsDataKey(void* e) { return e ? ((ODV*)e)->key : 0; }
API int getFieldType(void* f) { return f ? ((OFV*)f)->type : 0; }
API const char* getFieldName(void* f) { return f && ((OFV*)f)->name ? ((OFV*)f)->name : ""; }
static Cell* odv_cell(void* e, int j) { ODV* d = e; return d && j >= 0 && j < d->nf ? &d->c[j] : NULL; }
API int getFieldValueAsInt(void* e, int j) { Cell* c = odv_cell(e, j); return c ? (((ODV*)e)->ty[j] == 2 ? (int)c->f : c->i) : 0; }
API float getFieldValueAsFloat(void* e, int j) { Cell* c = odv_cell(e, j); return c ? (((ODV*)e)->ty[j] == 1 ? (float)c->i : c->f) : 0; }
API char* getFieldValueAsString(void* e, int j) { Cell* c = odv_cell(e, j); return c ? cell_fmt(((ODV*)e)->ty[j], c) : xs(""); }
API void clearFieldValueAsString(char* s) { free(s); }
API SCSTimeField getFieldValueAsTimeval(void* e, int j) { Cell* c = odv_cell(e, j); SCSTimeField t = { 0, 0 }; if (c) { t.tv_sec = c->sec; t.tv_usec = c->usec; } return t; }

/* ================================================================ alarms and events (mirrored in OLS lists) */

typedef struct { char* cfg, *text; int cls, alarm; } AFmt;
static VEC(AFmt*) g_afmt;
static OList* alm_list(int alarm) {
	static const char* af[] = { "AlarmId:1", "ConfigFile:3", "ClassId:1", "PointAlias:3", "ObjectId:1", "ExtSourceId:1", "Active:1", "Ack:1",
		"AckUser:3", "Shelve:1", "ShelveUser:3", "Message:3", "EquipmentDate:5", "AcquisitionDate:5", "ScsTime:5" };
	OList* l = ols_get(alarm ? g_almlist : g_evtlist, 1);
	for (int i = 0; i < 15; i++) {
		if (!alarm && (i >= 6 && i <= 10)) continue;
		char* n = strdupa(af[i]), *c = strchr(n, ':'); *c = 0;
		ols_addf(l, n, atoi(c + 1));
	}
	return l;
}
static char* alm_format(const char* cfg, int cls, int alarm) {
	for (int i = 0; i < g_afmt.n; i++) if (eq(g_afmt.a[i]->cfg, cfg) && g_afmt.a[i]->cls == cls && g_afmt.a[i]->alarm == alarm) return xs(g_afmt.a[i]->text);
	return fmt("%s %d (%s): %%s", alarm ? "ALARM" : "EVENT", cls, cfg);
}
static char* alm_message(const char* cfg, int cls, int alarm, const char* alias, const char* msg) {
	if (msg && *msg) return xs(msg);
	char* f = alm_format(cfg, cls, alarm), *p = strstr(f, "%s"), *r;
	r = p ? fmt("%.*s%s%s", (int)(p - f), f, alias ? alias : "", p + 2) : xs(f);
	free(f); return r;
}
static int alm_notify(int h, const char* cfg, int cls, const char* alias, int obj, int ext, int isAlarm, const char* msg, int64_t eqMs, int64_t acqMs, int isEvent) {
	ENTER(h, -1);
	if (!cfg || !*cfg) RET(-2);
	int64_t now = real_ms(); if (eqMs < 0) eqMs = now; if (acqMs < 0) acqMs = now;
	OList* l = alm_list(!isEvent);
	char* m = alm_message(cfg, cls, !isEvent, alias, msg);
	char* eqd = fmt("%lld %lld", (long long)(eqMs / 1000), (long long)(eqMs % 1000 * 1000));
	char* acd = fmt("%lld %lld", (long long)(acqMs / 1000), (long long)(acqMs % 1000 * 1000));
	char* scs = fmt("%lld %lld", (long long)(now / 1000), (long long)(now % 1000 * 1000));
	char* sc = fmt("%d", cls), *so = fmt("%d", obj), *se = fmt("%d", ext);
	int r = -1;
	OEnt* found = NULL;
	if (!isEvent)
		for (int i = 0; i < l->e.n && !found; i++) {
			OEnt* e = l->e.a[i]; char* a = ent_text(l, e, "ConfigFile"), *p = ent_text(l, e, "PointAlias");
			if (eq(a, cfg) && eq(p, alias) && ent_int(l, e, "ClassId") == cls && ent_int(l, e, "ObjectId") == obj &&
				ent_int(l, e, "ExtSourceId") == ext && ent_int(l, e, "Active")) found = e;
			free(a); free(p);
		}
	if (found && isAlarm) {
		char* f[] = { "Message", "EquipmentDate", "AcquisitionDate", "ScsTime" }, *v[] = { m, eqd, acd, scs };
		ols_update(l, 1, &found->key, 4, f, v); r = found->key;
	} else if (found) {
		r = found->key;
		if (ent_int(l, found, "Ack")) ols_delete(l, 1, &r);
		else { char* f[] = { "Active", "ScsTime" }, *v[] = { "0", scs }; ols_update(l, 1, &r, 2, f, v); }
	} else if (isAlarm || isEvent) {
		char* k = fmt("%d", l->next);
		char* f[] = { "AlarmId", "ConfigFile", "ClassId", "PointAlias", "ObjectId", "ExtSourceId", "Message", "EquipmentDate", "AcquisitionDate",
			"ScsTime", "Active", "Ack", "AckUser", "Shelve", "ShelveUser" };
		char* v[] = { k, (char*)cfg, sc, (char*)(alias ? alias : ""), so, se, m, eqd, acd, scs, "1", "0", "", "0", "" };
		r = ols_create(l, isEvent ? 10 : 15, f, v);
		free(k);
	}
	free(m); free(eqd); free(acd); free(scs); free(sc); free(so); free(se);
	RET(r);
}
API int JNA_AlmServer_NotifyExternalAlarm(int h, const char* cfg, int cls, const char* alias, int obj, int ext, int isAlarm, const char* msg) {
	return alm_notify(h, cfg, cls, alias, obj, ext, isAlarm, msg, -1, -1, 0);
}
API int JNA_AlmServer_NotifyExternalAlarmExt(int h, const char* cfg, int cls, const char* alias, int obj, int ext, int isAlarm, const char* msg, int64_t eq, int64_t acq) {
	return alm_notify(h, cfg, cls, alias, obj, ext, isAlarm, msg, eq, acq, 0);
}
API int JNA_AlmServer_NotifyExternalEvent(int h, const char* cfg, int cls, const char* alias, int obj, int ext, const char* msg) {
	return alm_notify(h, cfg, cls, alias, obj, ext, 0, msg, -1, -1, 1);
}
API int JNA_AlmServer_NotifyExternalEventExt(int h, const char* cfg, int cls, const char* alias, int obj, int ext, const char* msg, int64_t eq, int64_t acq) {
	return alm_notify(h, cfg, cls, alias, obj, ext, 0, msg, eq, acq, 1);
}
API int JNA_AlmServer_GetMessageFormat(int h, const char* cfg, int cls, int isAlarm, char** out) {
	ENTER(h, -1); ar_reset();
	if (!cfg || !*cfg) RET(-1);
	int known = !g_strict; for (int i = 0; i < g_afmt.n && !known; i++) known = eq(g_afmt.a[i]->cfg, cfg);
	if (!known) RET(-1); /* a configuration file that no almformat line names is unknown */
	char* f = alm_format(cfg, cls, isAlarm != 0); if (out) *out = ads(f); free(f);
	RET(0);
}
static void alm_set(OList* l, int key, const char* f1, const char* v1, const char* f2, const char* v2) {
	char* f[] = { (char*)f1, (char*)f2 }, *v[] = { (char*)v1, (char*)v2 };
	ols_update(l, 1, &key, f2 ? 2 : 1, f, v);
}
static void ev_unshelve(Ev* e) {
	LOCK(); OList* l = alm_list(1); OEnt* en = ent_find(l, e->a);
	if (en && ent_int(l, en, "Shelve") == 1) alm_set(l, e->a, "Shelve", "0", NULL, NULL);
	UNLOCK();
}
/* op 0 ack, 1 shelve, 2 unshelve */
static int alm_op(int h, int* ids, int16_t nb, const char* user, int ctx, int op) {
	ENTER(h, -1);
	OList* l = alm_list(1); int r = 0;
	for (int i = 0; i < nb && ids; i++) {
		int k = ids[i]; OEnt* e = ent_find(l, k);
		if (!e) { r = -1; continue; }
		if (op == 0) {
			if (!ent_int(l, e, "Active")) ols_delete(l, 1, &k);
			else alm_set(l, k, "Ack", "1", "AckUser", user);
		} else if (op == 1) {
			if (ctx == -1) ols_delete(l, 1, &k);
			else if (ctx == -2) alm_set(l, k, "Shelve", "2", "ShelveUser", user);
			else if (ctx >= 0) { alm_set(l, k, "Shelve", "1", "ShelveUser", user); if (ctx > 0) enq(ctx * 1000, ev_unshelve, k, 0, NULL, NULL); }
			else { char* c = fmt("%d", ctx); alm_set(l, k, "Shelve", c, "ShelveUser", user); free(c); }
		} else alm_set(l, k, "Shelve", "0", "ShelveUser", user);
	}
	RET(r);
}
API int JNA_AlmServer_AcknowledgeAlarm(int h, int* ids, int16_t nb, const char* u, int ctx) { return alm_op(h, ids, nb, u, ctx, 0); }
API int JNA_AlmServer_ShelveAlarm(int h, int* ids, int16_t nb, const char* u, int ctx) { return alm_op(h, ids, nb, u, ctx, 1); }
API int JNA_AlmServer_UnshelveAlarm(int h, int* ids, int16_t nb, const char* u, int ctx) { return alm_op(h, ids, nb, u, ctx, 2); }

/* ================================================================ commands (CTL) */

typedef struct { char* tag, *text; int code; } CmdRes;
static VEC(CmdRes*) g_cres;
typedef struct { int type; char* tag, *val, *id; CTLNotification cb; } CtlJob;
static void ctl_free(void* x) { CtlJob* j = x; free(j->tag); free(j->val); free(j->id); free(j); }
static void ev_ctl(Ev* e) {
	CtlJob* j = e->p; int code = 0; char* text = NULL;
	LOCK();
	if (!conn_find(e->a)) { UNLOCK(); return; }
	CmdRes* cr = NULL;
	for (int i = 0; i < g_cres.n; i++) if (eq(g_cres.a[i]->tag, j->tag)) cr = g_cres.a[i];
	char* ca = canon(j->tag);
	if (cr) { code = cr->code; text = cr->text && *cr->text ? xs(cr->text) : NULL; }
	else if (g_strict && !pt_find(ca) && !attr_of(ca)) { code = 1213; text = fmt("unknown command point %s", j->tag); }
	else if (pt_write(j->tag, j->type, j->val, 1)) { code = 1212; text = fmt("cannot write %s to %s", j->val, j->tag); }
	free(ca);
	UNLOCK();
	char* texts[2] = { text, NULL };
	j->cb(j->tag, code, text ? 1 : 0, texts, j->id);
	free(text);
}
static int ctl_send(int h, char** tags, int nb, int type, const char* val, const char* id, CTLNotification cb) {
	ENTER(h, -1);
	if (nb < 1 || !tags || !cb) RET(-1);
	for (int i = 0; i < nb; i++) {
		CtlJob* j = calloc(1, sizeof *j);
		j->type = type; j->tag = xs(tags[i]); j->val = xs(val); j->id = xs(id); j->cb = cb;
		enq(g_delay, ev_ctl, h, 0, j, ctl_free);
	}
	RET(0);
}
API int JNA_CtlServer_SendCommandInt(int h, char** tags, int nb, int value, int bi, int br, int sa, const char* src, const char* id, CTLNotification cb) {
	(void)bi; (void)br; (void)sa; (void)src;
	char b[32]; snprintf(b, sizeof b, "%d", value); return ctl_send(h, tags, nb, 1, b, id, cb);
}
API int JNA_CtlServer_SendCommandFloat(int h, char** tags, int nb, float value, int bi, int br, int sa, const char* src, const char* id, CTLNotification cb) {
	(void)bi; (void)br; (void)sa; (void)src;
	char* b = fmt_float(value); int r = ctl_send(h, tags, nb, 2, b, id, cb); free(b); return r;
}
API int JNA_CtlServer_SendCommandString(int h, char** tags, int nb, const char* value, int nc, int bi, int br, int sa, const char* src, const char* id, CTLNotification cb) {
	(void)nc; (void)bi; (void)br; (void)sa; (void)src;
	return ctl_send(h, tags, nb, 3, value, id, cb);
}

/* ================================================================ DAC / DacSim */

typedef struct { char* name; int type, val, id; Cell c; int64_t acq; } Eiv;
typedef struct { char* name, *txt; int type; } Eov;
typedef struct { int id, h, n, inval; char** names; DACNotification cb; } DacSub;
typedef struct { int h; char* spec; } EovSub;
typedef struct { int id, h; DACSIMNotification cb; } DsLis;
static VEC(Eiv*) g_eiv; static VEC(Eov*) g_eov; static VEC(DacSub*) g_dsub; static VEC(EovSub*) g_esub; static VEC(DsLis*) g_dlis;
static int g_eivid = 1, g_dsubid = 1, g_dlisid = 1;

static Eiv* eiv_find(const char* n) { for (int i = 0; i < g_eiv.n; i++) if (eq(g_eiv.a[i]->name, n)) return g_eiv.a[i]; return NULL; }
static Eov* eov_find(const char* n) { for (int i = 0; i < g_eov.n; i++) if (eq(g_eov.a[i]->name, n)) return g_eov.a[i]; return NULL; }
static int eiv_set(const char* n, int type, const char* txt, int val, int64_t acq) {
	Cell c; if (type < 1 || type > 3 || cell_parse(type == 3 ? 7 : type, txt, &c, 1)) return -1;
	Eiv* e = eiv_find(n);
	if (!e) { e = calloc(1, sizeof *e); e->name = xs(n); e->id = g_eivid++; VPUSH(g_eiv, e); } else cell_free(&e->c);
	e->type = type; e->c = c; e->val = val; e->acq = acq;
	return 0;
}
static char* eiv_text(Eiv* e) { return cell_fmt(e->type == 3 ? 7 : e->type, &e->c); }

typedef struct { int n; void** eivs; int* ids, *types, *val; char** names; } DPay;
typedef struct { int type; Cell c; int64_t acq; } EivView;
static void dpay_free(void* x) {
	DPay* p = x; if (!p) return;
	for (int i = 0; i < p->n; i++) { cell_free(&((EivView*)p->eivs[i])->c); free(p->eivs[i]); free(p->names[i]); }
	free(p->eivs); free(p->ids); free(p->types); free(p->val); free(p->names); free(p);
}
static DPay* dpay_new(char** names, int n) {
	DPay* p = calloc(1, sizeof *p);
	p->eivs = calloc(n + 1, sizeof(void*)); p->ids = calloc(n + 1, sizeof(int)); p->types = calloc(n + 1, sizeof(int));
	p->val = calloc(n + 1, sizeof(int)); p->names = calloc(n + 1, sizeof(char*));
	for (int i = 0; i < n; i++) {
		Eiv* e = eiv_find(names[i]); if (!e) continue;
		EivView* v = calloc(1, sizeof *v); v->type = e->type; cell_copy(&v->c, &e->c); v->acq = e->acq;
		p->eivs[p->n] = v; p->ids[p->n] = e->id; p->types[p->n] = e->type; p->val[p->n] = e->val; p->names[p->n++] = xs(e->name);
	}
	return p;
}
static DacSub* dsub_find(int id) { for (int i = 0; i < g_dsub.n; i++) if (g_dsub.a[i]->id == id) return g_dsub.a[i]; return NULL; }
static void ev_dac(Ev* e) {
	LOCK(); DacSub* s = dsub_find(e->a); DACNotification cb = s && !s->inval ? s->cb : NULL; UNLOCK();
	DPay* p = e->p;
	if (cb && p->n) cb(e->a, p->n, p->eivs, p->ids, p->types, p->names, p->val);
}
static void dac_push(DacSub* s, char** names, int n) {
	char** sel = calloc(n + 1, sizeof(char*)); int k = 0;
	for (int i = 0; i < n; i++) for (int j = 0; j < s->n; j++) if (eq(names[i], s->names[j])) { sel[k++] = names[i]; break; }
	if (k) enq(g_delay, ev_dac, s->id, 0, dpay_new(sel, k), dpay_free);
	free(sel);
}

API int getEIVValueAsInt(void* v) { EivView* e = v; return e ? (e->type == 2 ? (int)e->c.f : e->c.i) : 0; }
API float getEIVValueAsFloat(void* v) { EivView* e = v; return e ? (e->type == 1 ? (float)e->c.i : e->c.f) : 0; }
API void* getEIVValueAsBuffer(void* v, int* size) { EivView* e = v; if (size) *size = e ? e->c.nb : 0; return e && e->c.b ? e->c.b : (void*)""; }
API char* getEIVValueAsBase64Buffer(void* v) { EivView* e = v; return e && e->c.b ? b64enc(e->c.b, e->c.nb) : xs(""); }
API int64_t getEIVAcqDate(void* v) { return v ? ((EivView*)v)->acq : 0; }

API int JNA_DacServer_Subscribe(int h, char** names, int nb, DACNotification cb) {
	ENTER(h, -1);
	if (!cb || !names || nb < 1) RET(-1);
	DacSub* s = calloc(1, sizeof *s); s->id = g_dsubid++; s->h = h; s->cb = cb; s->n = nb; s->names = calloc(nb + 1, sizeof(char*));
	for (int i = 0; i < nb; i++) s->names[i] = xs(names[i]);
	VPUSH(g_dsub, s);
	dac_push(s, s->names, nb);
	RET(s->id);
}
API int JNA_DacServer_GetEIVS(int h, char** names, int nb, DACNotification cb) {
	ENTER(h, -1);
	DPay* p = dpay_new(names, names ? nb : 0);
	UNLOCK();
	if (cb && p->n) cb(-1, p->n, p->eivs, p->ids, p->types, p->names, p->val);
	dpay_free(p);
	return 0;
}
API int JNA_DacServer_Unsubscribe(int h, int id) {
	ENTER(h, -1);
	for (int i = 0; i < g_dsub.n; i++) if (g_dsub.a[i]->id == id) { VDEL(g_dsub, i); RET(0); }
	RET(-1);
}
static int dac_validity(int h, int inval) {
	ENTER(h, -1);
	for (int i = 0; i < g_dsub.n; i++) if (g_dsub.a[i]->h == h) {
		DacSub* s = g_dsub.a[i]; int was = s->inval; s->inval = inval;
		if (was && !inval) dac_push(s, s->names, s->n);
	}
	RET(0);
}
API int JNA_DacServer_InvalidateNotifications(int h) { return dac_validity(h, 1); }
API int JNA_DacServer_RevalidateNotifications(int h) { return dac_validity(h, 0); }

typedef struct { int n; char** names, **vals; int* types; } SPay;
static void spay_free(void* x) { SPay* p = x; for (int i = 0; i < p->n; i++) { free(p->names[i]); free(p->vals[i]); } free(p->names); free(p->vals); free(p->types); free(p); }
static DsLis* dlis_find(int id) { for (int i = 0; i < g_dlis.n; i++) if (g_dlis.a[i]->id == id) return g_dlis.a[i]; return NULL; }
static void ev_dacsim(Ev* e) {
	LOCK(); DsLis* l = dlis_find(e->a); DACSIMNotification cb = l ? l->cb : NULL; UNLOCK();
	SPay* p = e->p;
	if (cb) cb(p->n, p->names, p->types, p->vals);
}
API int JNA_DacServer_SendEov(int h, int count, char** names, int* types, char** values) {
	ENTER(h, -1);
	if (!names || !types || !values || count < 0) RET(-1);
	for (int i = 0; i < count; i++) {
		Cell c;
		if (!names[i] || !*names[i] || types[i] < 1 || types[i] > 3 || cell_parse(types[i] == 3 ? 7 : types[i], values[i], &c, 1)) RET(-1);
		cell_free(&c);
	}
	for (int i = 0; i < count; i++) {
		Eov* e = eov_find(names[i]);
		if (!e) { e = calloc(1, sizeof *e); e->name = xs(names[i]); VPUSH(g_eov, e); }
		e->type = 10 + types[i]; sset(&e->txt, values[i]);
	}
	for (int l = 0; l < g_dlis.n; l++) {
		DsLis* ls = g_dlis.a[l];
		SPay* p = calloc(1, sizeof *p);
		p->names = calloc(count + 1, sizeof(char*)); p->vals = calloc(count + 1, sizeof(char*)); p->types = calloc(count + 1, sizeof(int));
		for (int i = 0; i < count; i++)
			for (int s = 0; s < g_esub.n; s++)
				if (g_esub.a[s]->h == ls->h && spec_match(g_esub.a[s]->spec, names[i])) {
					p->names[p->n] = xs(names[i]); p->vals[p->n] = xs(values[i]); p->types[p->n++] = 10 + types[i]; break;
				}
		if (p->n) enq(g_delay, ev_dacsim, ls->id, 0, p, spay_free); else spay_free(p);
	}
	RET(0);
}
API int JNA_DacServer_GetSubscriber(int h, char*** list, int* count) {
	ENTER(h, -1); ar_reset();
	SV v = { 0 };
	for (int i = 0; i < g_esub.n; i++) {
		int dup = 0; for (int j = 0; j < v.n; j++) dup |= eq(v.a[j], g_esub.a[i]->spec);
		if (!dup) VPUSH(v, g_esub.a[i]->spec);
	}
	if (list) *list = alist(&v); if (count) *count = v.n;
	free(v.a); RET(0);
}

API int JNA_DacSimServer_ReadExtVar(int h, const char* spec, int* n, char*** names, int** types, char*** values) {
	ENTER(h, -1);
	int k = 0, cap = g_eiv.n + g_eov.n;
	char** nm = calloc(cap + 1, sizeof(char*)), **vl = calloc(cap + 1, sizeof(char*)); int* ty = calloc(cap + 1, sizeof(int));
	for (int i = 0; i < g_eiv.n; i++) if (spec_match(spec, g_eiv.a[i]->name)) { nm[k] = xs(g_eiv.a[i]->name); vl[k] = eiv_text(g_eiv.a[i]); ty[k++] = g_eiv.a[i]->type; }
	for (int i = 0; i < g_eov.n; i++) if (spec_match(spec, g_eov.a[i]->name)) { nm[k] = xs(g_eov.a[i]->name); vl[k] = xs(g_eov.a[i]->txt); ty[k++] = g_eov.a[i]->type; }
	if (n) *n = k;
	if (k && names && types && values) { *names = nm; *types = ty; *values = vl; }
	else { JNA_FreeCharArray(nm, k); JNA_FreeCharArray(vl, k); free(ty); }
	RET(0);
}
API int JNA_DacSimServer_WriteExtVar(int h, int n, char** names, int* types, char** values, int16_t* validities, int64_t* ts) {
	ENTER(h, -1);
	if (n < 0 || (n && (!names || !types || !values))) RET(-1);
	for (int i = 0; i < n; i++) {
		Cell c;
		if (!names[i] || !*names[i] || types[i] < 1 || types[i] > 3 || cell_parse(types[i] == 3 ? 7 : types[i], values[i], &c, 1)) RET(-1);
		cell_free(&c);
	}
	for (int i = 0; i < n; i++) eiv_set(names[i], types[i], values[i], validities ? validities[i] : 1, ts ? ts[i] : real_ms());
	for (int s = 0; s < g_dsub.n; s++) if (!g_dsub.a[s]->inval) dac_push(g_dsub.a[s], names, n);
	RET(0);
}
API int JNA_DacSimServer_SubscribeEOV(int h, const char* spec) {
	ENTER(h, -1);
	EovSub* s = calloc(1, sizeof *s); s->h = h; s->spec = xs(spec); VPUSH(g_esub, s);
	RET(0);
}
API int JNA_DacSimServer_UnSubscribeEOV(int h, const char* spec) {
	ENTER(h, -1);
	int all = eq(spec, "*"), found = 0;
	for (int i = g_esub.n - 1; i >= 0; i--)
		if (g_esub.a[i]->h == h && (all || eq(g_esub.a[i]->spec, spec))) { free(g_esub.a[i]->spec); free(g_esub.a[i]); VDEL(g_esub, i); found = 1; }
	RET(found || all ? 0 : -1);
}
API int JNA_DacSimServer_AddListener(int h, DACSIMNotification cb) {
	ENTER(h, -1);
	DsLis* l = calloc(1, sizeof *l); l->id = g_dlisid++; l->h = h; l->cb = cb; VPUSH(g_dlis, l);
	RET(l->id);
}
API int JNA_DacSimServer_RemoveListener(int h, int id) {
	ENTER(h, -1);
	for (int i = 0; i < g_dlis.n; i++) if (g_dlis.a[i]->id == id) { free(g_dlis.a[i]); VDEL(g_dlis, i); RET(0); }
	RET(-1);
}

/* ================================================================ DPC equipment operations */

typedef struct { char* id, *l1, *l2, *src; int work, tag; } DpcEqp;
typedef struct { char* name; int valid, forced; DV* saved; } DpcVar;
static VEC(DpcEqp*) g_deqp; static VEC(DpcVar*) g_dvar;
static DpcEqp* deqp(const char* id) {
	for (int i = 0; i < g_deqp.n; i++) if (eq(g_deqp.a[i]->id, id)) return g_deqp.a[i];
	DpcEqp* e = calloc(1, sizeof *e); e->id = xs(id); e->work = 2; e->tag = 3; e->l1 = xs(""); e->l2 = xs(""); e->src = xs(""); VPUSH(g_deqp, e); return e;
}
static DpcVar* dvar(const char* n) {
	for (int i = 0; i < g_dvar.n; i++) if (eq(g_dvar.a[i]->name, n)) return g_dvar.a[i];
	DpcVar* v = calloc(1, sizeof *v); v->name = xs(n); v->valid = 1; VPUSH(g_dvar, v); return v;
}
static int eqp_known(const char* eqp) { char* ca = canon(eqp); int k = !g_strict || inst_path(ca) || inst_alias(eqp); free(ca); return k; }
API int JNA_DpcEqpServer_ChangeEqpStatus(int h, const char* eqp, int st, const char* src) {
	ENTER(h, -1);
	if (!eqp || !*eqp || st < 0 || st > 4 || !eqp_known(eqp)) RET(-1);
	DpcEqp* e = deqp(eqp); e->work = st; sset(&e->src, src); RET(0);
}
API int JNA_DpcEqpServer_ChangeEqpTag(int h, const char* eqp, int st, const char* l1, const char* l2, const char* src) {
	ENTER(h, -1);
	if (!eqp || !*eqp || st < 0 || st > 3 || !eqp_known(eqp)) RET(-1);
	DpcEqp* e = deqp(eqp); e->tag = st; sset(&e->l1, l1); sset(&e->l2, l2); sset(&e->src, src); RET(0);
}
API int JNA_DpcEqpServer_ChangeVarStatus(int h, const char* var, int st, const char* src) {
	(void)src; ENTER(h, -1);
	if (!var || !*var || st < 0 || st > 3) RET(-1);
	dvar(var)->valid = st; RET(0);
}
static int dpc_force(int h, const char* var, int fs, int type, const char* val) {
	ENTER(h, -1);
	if (!var || !*var || fs < 0 || fs > 1) RET(-1);
	char* ca = canon(var); DpcVar* v = dvar(ca); int r = 0;
	if (fs) {
		DV* nv = pt_conv(ca, type, val, !g_strict);
		if (!nv) r = -1;
		else {
			if (!v->forced) { Point* p = pt_find(ca); v->saved = p ? dv_clone(p->v) : NULL; }
			pt_set(ca, nv); v->forced = 1;
		}
	} else if (v->forced) {
		if (v->saved) pt_set(ca, v->saved);
		v->saved = NULL; v->forced = 0;
	}
	free(ca); RET(r);
}
API int JNA_DpcEqpServer_ChangeVarForceInt(int h, const char* var, int fs, int value, const char* src) {
	(void)src; char b[32]; snprintf(b, sizeof b, "%d", value); return dpc_force(h, var, fs, 1, b);
}
API int JNA_DpcEqpServer_ChangeVarForceFloat(int h, const char* var, int fs, float value, const char* src) {
	(void)src; char* b = fmt_float(value); int r = dpc_force(h, var, fs, 2, b); free(b); return r;
}
API int JNA_DpcEqpServer_ChangeVarForceString(int h, const char* var, int fs, const char* value, const char* src) {
	(void)src; return dpc_force(h, var, fs, 3, value);
}

/* ================================================================ DBM server */

API int JNA_DbmServer_Read(int h, char** paths, int nb, DbmReadFunc cb) {
	ENTER(h, -1);
	if (nb < 0 || (nb && !paths)) RET(-1);
	DV** v = calloc(nb + 1, sizeof(DV*));
	for (int i = 0; i < nb; i++) { v[i] = pt_read(paths[i]); v[i]->id = i; }
	UNLOCK();
	if (cb) cb(nb, (void**)v);
	for (int i = 0; i < nb; i++) dv_free(v[i]);
	free(v);
	return 0;
}
API int JNA_DbmServer_Write(int h, int count, char** names, int* types, char** values) {
	ENTER(h, -1);
	if (count < 0 || (count && (!names || !types || !values))) RET(-1);
	DV** v = calloc(count + 1, sizeof(DV*)); char** ca = calloc(count + 1, sizeof(char*)); int r = 0;
	for (int i = 0; i < count && !r; i++) {
		ca[i] = canon(names[i]);
		if (!*ca[i] || !(v[i] = pt_conv(ca[i], types[i], values[i], !g_strict))) r = -1;
	}
	for (int i = 0; i < count; i++) { if (!r) pt_set(ca[i], v[i]); else dv_free(v[i]); free(ca[i]); }
	free(v); free(ca);
	RET(r);
}
API int JNA_DbmServer_GetClasses(int h, char*** result, int* count) {
	ENTER(h, -1); ar_reset();
	SV v = { 0 }; for (int i = 0; i < g_cls.n; i++) VPUSH(v, g_cls.a[i]->name);
	if (result) *result = alist(&v); if (count) *count = v.n;
	free(v.a); RET(0);
}
static Cls* cls_of(const char* path) {
	char* ca = canon(path); Inst* in = inst_of(ca); Cls* c = in ? cls_id(in->cls) : cls_name(path);
	free(ca); return c;
}
API int JNA_DbmServer_GetClassName(int h, const char* path, char** out) {
	ENTER(h, -1); ar_reset();
	Cls* c = cls_of(path); if (!c) RET(-1);
	if (out) *out = ads(c->name); RET(0);
}
API int JNA_DbmServer_GetClassId(int h, const char* path, int* out) {
	ENTER(h, -1); Cls* c = cls_of(path); if (!c) RET(-1);
	if (out) *out = c->id; RET(0);
}
API int JNA_DbmServer_GetUserClassId(int h, const char* path, int* out) {
	ENTER(h, -1); Cls* c = cls_of(path); if (!c) RET(-1);
	if (out) *out = c->uid; RET(0);
}
API int JNA_DbmServer_GetClassInfo(int h, const char* cn, int* nbi, int* id, int* st, int* mt, int* nst, int* nmt) {
	ENTER(h, -1); Cls* c = cls_name(cn); if (!c) RET(-1);
	int n = 0; for (int i = 0; i < g_inst.n; i++) n += g_inst.a[i]->cls == c->id;
	if (nbi) *nbi = n; if (id) *id = c->id; if (st) *st = c->st; if (mt) *mt = c->mt; if (nst) *nst = c->nst; if (nmt) *nmt = c->nmt;
	RET(0);
}
API int JNA_DbmServer_GetAlias(int h, const char* path, char** out) {
	ENTER(h, -1); ar_reset();
	char* ca = canon(path); Inst* in = inst_path(ca); free(ca);
	if (!in || !in->alias || !*in->alias) RET(-1);
	if (out) *out = ads(in->alias); RET(0);
}
API int JNA_DbmServer_GetFullPath(int h, const char* alias, char** out) {
	ENTER(h, -1); ar_reset();
	const char* a = alias ? alias : ""; if (!strncmp(a, "<alias>", 7)) a += 7;
	Inst* in = inst_alias(a); if (!in) RET(-1);
	if (out) *out = ads(in->disp); RET(0);
}
static int children(const char* path, char*** out, int* count, int aliases) {
	ar_reset();
	char* ca = canon(path); SV v = { 0 };
	for (int i = 0; i < g_inst.n; i++) {
		Inst* in = g_inst.a[i];
		if (!eq(in->parent, ca)) continue;
		if (!aliases) VPUSH(v, in->disp);
		else if (in->alias && *in->alias) VPUSH(v, in->alias);
	}
	if (out) *out = alist(&v); if (count) *count = v.n;
	free(v.a); free(ca); return 0;
}
API int JNA_DbmServer_GetChildren(int h, const char* path, char*** out, int* count) { ENTER(h, -1); RET(children(path, out, count, 0)); }
API int JNA_DbmServer_GetChildrenAliases(int h, const char* path, char*** out, int* count) { ENTER(h, -1); RET(children(path, out, count, 1)); }
static int instances_by(Cls* c, char*** out, int* count, const char* sub) {
	ar_reset(); SV v = { 0 };
	for (int i = 0; c && i < g_inst.n; i++)
		if (g_inst.a[i]->cls == c->id && (!sub || strstr(g_inst.a[i]->disp, sub) || strstr(g_inst.a[i]->path, sub))) VPUSH(v, g_inst.a[i]->disp);
	if (out) *out = alist(&v); if (count) *count = v.n;
	free(v.a); return c ? 0 : -1;
}
API int JNA_DbmServer_GetInstancesByClassName(int h, const char* cn, char*** out, int* count, const char* sub) { ENTER(h, -1); RET(instances_by(cls_name(cn), out, count, sub)); }
API int JNA_DbmServer_GetInstancesByClassId(int h, int id, char*** out, int* count, const char* sub) { ENTER(h, -1); RET(instances_by(cls_id(id), out, count, sub)); }
API int JNA_DbmServer_GetInstancesByUserClassId(int h, int uid, char*** out, int* count, const char* sub) {
	ENTER(h, -1); Cls* c = NULL;
	for (int i = 0; i < g_cls.n; i++) if (g_cls.a[i]->uid == uid) c = g_cls.a[i];
	RET(instances_by(c, out, count, sub));
}
API int JNA_DbmServer_QueryByName(int h, const char* sub, const char* rx, char*** out, int* count) {
	ENTER(h, -1); ar_reset();
	if (count) *count = 0;
	regex_t re; if (regcomp(&re, rx ? rx : "", REG_EXTENDED | REG_NOSUB)) RET(-1);
	char* cs = canon(sub); size_t l = strlen(cs); SV v = { 0 };
	for (int i = 0; i < g_inst.n; i++) {
		Inst* in = g_inst.a[i]; const char* last = strrchr(in->path, '.');
		if (strncmp(in->path, cs, l)) continue;
		if ((in->alias && !regexec(&re, in->alias, 0, NULL, 0)) || !regexec(&re, last ? last + 1 : in->path, 0, NULL, 0)) VPUSH(v, in->disp);
	}
	if (out) *out = alist(&v); if (count) *count = v.n;
	regfree(&re); free(v.a); free(cs); RET(0);
}
static int elem_size(int type, Cell* c) { return type == 1 || type == 2 || type == 9 ? 4 : type == 5 ? 16 : type == 7 ? (c ? c->nb : 0) : 0; }
API int JNA_DbmServer_GetAttributeStructure(int h, const char* addr, int* at, int* fc, int* rc, int* rs, char*** names) {
	ENTER(h, -1); ar_reset();
	char* ca = canon(addr); Point* p = pt_find(ca); Attr* a = p ? NULL : attr_of(ca); free(ca);
	if (!p && !a) RET(-1);
	int t = 0, f = 1, r = 1, s = 0; SV v = { 0 };
	if (p) {
		t = p->v->shape; f = p->v->nf; r = p->v->nr;
		for (int i = 0; i < f; i++) { s += elem_size(p->v->cols[i].type, r ? &p->v->cols[i].c[0] : NULL); VPUSH(v, p->v->cols[i].name ? p->v->cols[i].name : ""); }
	} else { s = elem_size(a->type, NULL); VPUSH(v, a->name); }
	if (at) *at = t; if (fc) *fc = f; if (rc) *rc = r; if (rs) *rs = s; if (names) *names = alist(&v);
	free(v.a); RET(0);
}
API int JNA_DbmServer_GetAttributes(int h, const char* ci, int* count, char*** names) {
	ENTER(h, -1); ar_reset();
	Cls* c = cls_name(ci); if (!c) c = cls_of(ci);
	SV v = { 0 }; for (int i = 0; c && i < c->at.n; i++) VPUSH(v, c->at.a[i].name);
	if (count) *count = v.n; if (names) *names = alist(&v);
	free(v.a); RET(c ? 0 : -1);
}
API int JNA_DbmServer_GetAttributesDescription(int h, const char* cn, char*** names, int** types, char*** defs, int* count) {
	ENTER(h, -1); ar_reset();
	Cls* c = cls_name(cn); if (!c) c = cls_of(cn);
	int n = c ? c->at.n : 0; SV vn = { 0 }, vd = { 0 }; int* ty = am((n + 1) * sizeof(int));
	for (int i = 0; i < n; i++) { VPUSH(vn, c->at.a[i].name); VPUSH(vd, c->at.a[i].def ? c->at.a[i].def : ""); ty[i] = c->at.a[i].type; }
	if (names) *names = alist(&vn); if (defs) *defs = alist(&vd); if (types) *types = ty; if (count) *count = n;
	free(vn.a); free(vd.a); RET(c ? 0 : -1);
}
static Formula* frm_get(const char* addr, int create) {
	char* ca = canon(addr); Formula* f = NULL;
	for (int i = 0; i < g_frm.n && !f; i++) if (eq(g_frm.a[i]->addr, ca)) f = g_frm.a[i];
	if (!f && create) { f = calloc(1, sizeof *f); f->addr = xs(ca); f->mode = 2; VPUSH(g_frm, f); }
	free(ca); return f;
}
API int JNA_DbmServer_GetCEOper(int h, char** paths, int** modes, int nb) {
	ENTER(h, -1); ar_reset();
	int* m = am((nb + 1) * sizeof(int));
	for (int i = 0; i < nb && paths; i++) { Formula* f = frm_get(paths[i], 0); m[i] = f ? f->mode : 2; }
	if (modes) *modes = m; RET(0);
}
API int JNA_DbmServer_ControlCE(int h, char** paths, int* modes, int nb) {
	ENTER(h, -1);
	if (nb && (!paths || !modes)) RET(-1);
	for (int i = 0; i < nb; i++) if (modes[i] < 0 || modes[i] > 4) RET(-1);
	for (int i = 0; i < nb; i++) frm_get(paths[i], 1)->mode = modes[i];
	RET(0);
}
API int JNA_DbmServer_GetAttributeFormulas(int h, const char* path, char*** formulas, int** orders, int** states, int* count) {
	ENTER(h, -1); ar_reset();
	char* ca = canon(path); size_t l = strlen(ca); Cls* c = cls_name(path);
	SV v = { 0 }; int* o = am((g_frm.n + 1) * sizeof(int)), *s = am((g_frm.n + 1) * sizeof(int));
	for (int i = 0; i < g_frm.n; i++) {
		Formula* f = g_frm.a[i]; Inst* in = inst_of(f->addr);
		if (!f->text || !(!strncmp(f->addr, ca, l) || (c && in && in->cls == c->id))) continue;
		o[v.n] = v.n + 1; s[v.n] = f->mode;
		VPUSH(v, fmt("%s=%s", f->addr, f->text));
	}
	if (formulas) *formulas = alist(&v); if (orders) *orders = o; if (states) *states = s; if (count) *count = v.n;
	for (int i = 0; i < v.n; i++) free(v.a[i]);
	free(v.a); free(ca); RET(0);
}
API int JNA_DbmServer_SetAttributeFormula(int h, const char* addr, const char* text) {
	ENTER(h, -1);
	if (!addr || !*addr || !text || !*text) RET(-1);
	sset(&frm_get(addr, 1)->text, text); RET(0);
}
static void snap_add(int full, const char* name, int64_t date) {
	Snap* s = calloc(1, sizeof *s); s->full = full; s->name = xs(name); s->date = date; VPUSH(g_snap, s);
}
API int JNA_DbmServer_ForceSnapshot(int h, int force, const char* path) {
	(void)force; ENTER(h, -1);
	char* n = path && *path ? xs(path) : fmt("snapshot_%d", g_snap.n + 1);
	snap_add(1, n, real_ms() / 1000); free(n); RET(0);
}
API int JNA_DbmServer_GetDatabaseInfo(int h, int64_t* size, int* nc, int* ni, int* nf, char** path) {
	ENTER(h, -1); ar_reset();
	int f = 0; for (int i = 0; i < g_frm.n; i++) f += g_frm.a[i]->text != NULL;
	if (size) *size = (int64_t)g_pts.n * 64; if (nc) *nc = g_cls.n; if (ni) *ni = g_inst.n; if (nf) *nf = f;
	if (path) *path = ads("/stub/scsdb");
	RET(0);
}
API int JNA_DbmServer_GetUserFormulasNames(int h, int* count, char*** names, char*** classes) {
	ENTER(h, -1); ar_reset();
	SV n = { g_ufn.a, g_ufn.n, 0 }, c = { g_ufc.a, g_ufc.n, 0 };
	if (count) *count = n.n; if (names) *names = alist(&n); if (classes) *classes = alist(&c);
	RET(0);
}

/* ================================================================ DBM poller */

typedef struct { int id, h, tok, per, n; int64_t due; char* grp; char** items, **last; DBMNotification cb; } PSub;
static VEC(PSub*) g_psub; static SV g_pgrp; static int g_psubid = 1;
static void psub_free(PSub* s) { for (int i = 0; i < s->n; i++) { free(s->items[i]); free(s->last[i]); } free(s->items); free(s->last); free(s->grp); free(s); }
static void poll_tick(void) {
	int64_t now = mono_ms();
	for (;;) {
		LOCK();
		PSub* s = NULL;
		for (int i = 0; i < g_psub.n && !s; i++) if (g_psub.a[i]->due <= now) s = g_psub.a[i];
		if (!s) { UNLOCK(); return; }
		s->due += s->per; if (s->due <= now) s->due = now + s->per;
		DV** ch = calloc(s->n + 1, sizeof(DV*)); int k = 0, tok = s->tok; DBMNotification cb = s->cb;
		for (int i = 0; i < s->n; i++) {
			DV* v = pt_read(s->items[i]); char* ser = dv_ser(v);
			if (s->last[i] && !strcmp(ser, s->last[i])) { free(ser); dv_free(v); continue; }
			free(s->last[i]); s->last[i] = ser; v->id = i; ch[k++] = v;
		}
		UNLOCK();
		if (k && cb) { for (int i = 0; i < k; i++) cb(tok, ch[i]->type, ch[i]); cb(tok, -1, NULL); }
		for (int i = 0; i < k; i++) dv_free(ch[i]);
		free(ch);
	}
}
static int poll_sub(int h, const char* grp, int perMs, int tok, char** items, int* masks, DBMNotification cb) {
	(void)masks; ENTER(h, -1);
	int n = 0; while (items && items[n]) n++;
	if (!grp || !*grp || !n) RET(-1);
	if (perMs <= 0) perMs = 1000; if (perMs < 50) perMs = 50;
	int known = 0; for (int i = 0; i < g_pgrp.n; i++) known |= eq(g_pgrp.a[i], grp);
	if (!known) VPUSH(g_pgrp, xs(grp));
	PSub* s = calloc(1, sizeof *s);
	s->id = g_psubid++; s->h = h; s->tok = tok; s->per = perMs; s->n = n; s->grp = xs(grp); s->cb = cb;
	s->due = mono_ms() + g_delay; s->items = calloc(n + 1, sizeof(char*)); s->last = calloc(n + 1, sizeof(char*));
	for (int i = 0; i < n; i++) s->items[i] = xs(items[i]);
	VPUSH(g_psub, s);
	RET(s->id);
}
API int JNA_DbmPoller_Subscribe(int h, const char* g, int sec, int tok, char** it, int* m, int isv, DBMNotification cb) { (void)isv; return poll_sub(h, g, sec > 0 ? sec * 1000 : 0, tok, it, m, cb); }
API int JNA_DbmPoller_SubscribeMS(int h, const char* g, int ms, int tok, char** it, int* m, int isv, DBMNotification cb) { (void)isv; return poll_sub(h, g, ms, tok, it, m, cb); }
API int JNA_DbmPoller_Unsubscribe(int h, int id) {
	ENTER(h, -1);
	for (int i = 0; i < g_psub.n; i++) if (g_psub.a[i]->id == id) { psub_free(g_psub.a[i]); VDEL(g_psub, i); RET(0); }
	RET(-1);
}
API int JNA_DbmPoller_DeleteGroup(int h, const char* grp) {
	ENTER(h, -1);
	int found = -1;
	for (int i = 0; i < g_pgrp.n; i++) if (eq(g_pgrp.a[i], grp)) { free(g_pgrp.a[i]); VDEL(g_pgrp, i); found = 0; break; }
	for (int i = g_psub.n - 1; i >= 0; i--) if (eq(g_psub.a[i]->grp, grp)) { psub_free(g_psub.a[i]); VDEL(g_psub, i); }
	RET(found);
}

/* ================================================================ task scheduler (TSC) */

typedef struct { char* name, *desc, *cmd, *args, *filter; int64_t start, end; int interval, log, inhib, rae, type; } Task;
typedef struct { int id; char* name; int n; int64_t* d; } DayGrp;
static VEC(Task*) g_task; static VEC(DayGrp*) g_dg;
static Task* task_find(const char* n) { for (int i = 0; i < g_task.n; i++) if (eq(g_task.a[i]->name, n)) return g_task.a[i]; return NULL; }
static DayGrp* dg_find(int id) { for (int i = 0; i < g_dg.n; i++) if (g_dg.a[i]->id == id) return g_dg.a[i]; return NULL; }
static int cmd_type(const char* c) { return c && !strncmp(c, "##0", 3) && c[3] >= '1' && c[3] <= '3' && !strncmp(c + 4, "##", 2) ? c[3] - '0' : 0; }
static int parse_date(const char* s, int64_t* out) {
	s = s ? s : "";
	if (!*s || !strcmp(s, "*")) { *out = 0; return 0; }
	struct tm tm = { 0 }; char sep;
	if (sscanf(s, "%d/%d/%d%c%d:%d", &tm.tm_mday, &tm.tm_mon, &tm.tm_year, &sep, &tm.tm_hour, &tm.tm_min) != 6 || (sep != ' ' && sep != '_')) {
		double d; if (parse_num(s, &d)) { *out = (int64_t)d; return 0; }
		return -1;
	}
	tm.tm_mon -= 1; tm.tm_year -= 1900; *out = timegm(&tm); return 0;
}
static int parse_int(const char* s, int* out) { if (!s || !is_int_text(s)) return -1; *out = atoi(s); return 0; }
static int task_add(const char* def) {
	if (!def) return -1;
	Task* t = calloc(1, sizeof *t);
	if (strncmp(def, "Task=", 5)) { t->name = xs(def); t->desc = xs(""); t->cmd = xs(""); t->args = xs(""); t->filter = xs(""); }
	else {
		const char* tk[64]; size_t tl[64]; int n = 0;
		for (const char* p = def + 5; n < 64;) { const char* e = strchr(p, ';'); tk[n] = p; tl[n++] = e ? (size_t)(e - p) : strlen(p); if (!e) break; p = e + 1; }
		char* f[64]; for (int i = 0; i < n; i++) f[i] = strndup(tk[i], tl[i]);
		int ci = 8, bad = 0;
		t->name = xs(f[0]); t->desc = xs(n > 1 ? f[1] : ""); t->filter = xs(n > 5 ? f[5] : "");
		bad |= n > 2 && parse_date(f[2], &t->start); bad |= n > 3 && parse_date(f[3], &t->end);
		bad |= n > 4 && *f[4] && parse_int(f[4], &t->interval);
		bad |= n > 6 && *f[6] && parse_int(f[6], &t->log); bad |= n > 7 && *f[7] && parse_int(f[7], &t->inhib);
		t->cmd = xs(n > ci ? f[ci] : ""); t->args = xs(n > ci + 1 ? tk[ci + 1] : "");
		for (int i = 0; i < n; i++) free(f[i]);
		if (bad) { t->name[0] = 0; }
	}
	t->type = cmd_type(t->cmd);
	if (!*t->name || strlen(t->name) > 64 || task_find(t->name)) { free(t->name); free(t->desc); free(t->cmd); free(t->args); free(t->filter); free(t); return -1; }
	VPUSH(g_task, t); return 0;
}
#define TASK(h, n) ENTER(h, -1); Task* t = task_find(n); if (!t) RET(-1)
API int JNA_TscServer_AddTask(int h, const char* def, const char* client) { (void)client; ENTER(h, -1); RET(task_add(def)); }
API int JNA_TscServer_DisableTask(int h, const char* n, const char* c) { (void)c; TASK(h, n); t->inhib = 1; RET(0); }
API int JNA_TscServer_EnableTask(int h, const char* n, const char* c) { (void)c; TASK(h, n); t->inhib = 0; RET(0); }
API int JNA_TscServer_IsEnabled(int h, const char* n, int* st) { TASK(h, n); if (st) *st = t->inhib ? 0 : 1; RET(0); }
API int JNA_TscServer_RemoveTask(int h, const char* n, const char* c) {
	(void)c; ENTER(h, -1);
	for (int i = 0; i < g_task.n; i++) if (eq(g_task.a[i]->name, n)) { VDEL(g_task, i); RET(0); }
	RET(-1);
}
API int JNA_TscServer_GetArguments(int h, const char* n, char** o) { TASK(h, n); ar_reset(); if (o) *o = ads(t->args); RET(0); }
API int JNA_TscServer_GetCommand(int h, const char* n, char** o) { TASK(h, n); ar_reset(); if (o) *o = ads(t->cmd); RET(0); }
API int JNA_TscServer_GetDescription(int h, const char* n, char** o) { TASK(h, n); ar_reset(); if (o) *o = ads(t->desc); RET(0); }
API int JNA_TscServer_GetFilter(int h, const char* n, char** o) { TASK(h, n); ar_reset(); if (o) *o = ads(t->filter); RET(0); }
API int JNA_TscServer_GetEndTime(int h, const char* n, int64_t* o) { TASK(h, n); if (o) *o = t->end; RET(0); }
API int JNA_TscServer_GetStartTime(int h, const char* n, int64_t* o) { TASK(h, n); if (o) *o = t->start; RET(0); }
API int JNA_TscServer_GetInterval(int h, const char* n, int* o) { TASK(h, n); if (o) *o = t->interval; RET(0); }
API int JNA_TscServer_GetLog(int h, const char* n, int* o) { TASK(h, n); if (o) *o = t->log; RET(0); }
API int JNA_TscServer_GetRemoveAtEnd(int h, const char* n, int* o) { TASK(h, n); if (o) *o = t->rae; RET(0); }
API int JNA_TscServer_GetTaskType(int h, const char* n, int* o) { TASK(h, n); if (o) *o = t->type; RET(0); }
API int JNA_TscServer_GetTaskNames(int h, int* count, char*** names) {
	ENTER(h, -1); ar_reset();
	SV v = { 0 }; for (int i = 0; i < g_task.n; i++) VPUSH(v, g_task.a[i]->name);
	if (count) *count = v.n; if (names) *names = alist(&v);
	free(v.a); RET(0);
}
API int JNA_TscServer_GetDates(int h, int id, int* count, int64_t** dates) {
	ENTER(h, -1); ar_reset();
	DayGrp* g = dg_find(id); if (!g) RET(-1);
	int64_t* d = am((g->n + 1) * 8); memcpy(d, g->d, g->n * 8);
	if (count) *count = g->n; if (dates) *dates = d; RET(0);
}
API int JNA_TscServer_GetDayGroupNamesAndIds(int h, int* count, int** ids, char*** names) {
	ENTER(h, -1); ar_reset();
	SV v = { 0 }; int* id = am((g_dg.n + 1) * sizeof(int));
	for (int i = 0; i < g_dg.n; i++) { id[i] = g_dg.a[i]->id; VPUSH(v, g_dg.a[i]->name); }
	if (count) *count = v.n; if (ids) *ids = id; if (names) *names = alist(&v);
	free(v.a); RET(0);
}
static DayGrp* dg_set(int id, const char* name, int n, int64_t* d) {
	DayGrp* g = dg_find(id);
	if (!g) { g = calloc(1, sizeof *g); g->id = id; g->name = name ? xs(name) : fmt("DG_%d", id); VPUSH(g_dg, g); }
	else if (name) sset(&g->name, name);
	free(g->d); g->n = n; g->d = calloc(n + 1, 8); if (n) memcpy(g->d, d, n * 8);
	return g;
}
API int JNA_TscServer_SetDates(int h, int id, int nb, int64_t* dates, const char* c) {
	(void)c; ENTER(h, -1);
	if (nb < 0 || (nb && !dates)) RET(-1);
	dg_set(id, NULL, nb, dates); RET(0);
}
API int JNA_TscServer_SetArguments(int h, const char* n, const char* v, const char* c) { (void)c; TASK(h, n); sset(&t->args, v); RET(0); }
API int JNA_TscServer_SetCommand(int h, const char* n, const char* v, const char* c) { (void)c; TASK(h, n); sset(&t->cmd, v); t->type = cmd_type(v); RET(0); }
API int JNA_TscServer_SetDescription(int h, const char* n, const char* v, const char* c) { (void)c; TASK(h, n); sset(&t->desc, v); RET(0); }
API int JNA_TscServer_SetFilter(int h, const char* n, const char* v, const char* c) { (void)c; TASK(h, n); sset(&t->filter, v); RET(0); }
API int JNA_TscServer_SetEndTime(int h, const char* n, int64_t v, const char* c) { (void)c; TASK(h, n); t->end = v; RET(0); }
API int JNA_TscServer_SetStartTime(int h, const char* n, int64_t v, const char* c) { (void)c; TASK(h, n); t->start = v; RET(0); }
API int JNA_TscServer_SetInterval(int h, const char* n, int v, const char* c) { (void)c; TASK(h, n); t->interval = v; RET(0); }

/* ================================================================ replay / record */

static struct { int state, init; float speed; long start, cur; char* info; } g_rpl = { 4, 0, 0, 0, 0, NULL };
static int g_recact, g_snapn;
static void snap_lists(char*** fn, int* fc, int64_t** fd, char*** in, int* ic, int64_t** id) {
	char** n[2]; int64_t* d[2]; int c[2] = { 0, 0 };
	for (int k = 0; k < 2; k++) { n[k] = calloc(g_snap.n + 1, sizeof(char*)); d[k] = calloc(g_snap.n + 1, 8); }
	for (int i = 0; i < g_snap.n; i++) { int k = g_snap.a[i]->full ? 0 : 1; n[k][c[k]] = xs(g_snap.a[i]->name); d[k][c[k]++] = g_snap.a[i]->date; }
	if (fn) *fn = n[0]; else JNA_FreeCharArray(n[0], c[0]);
	if (fd) *fd = d[0]; else free(d[0]);
	if (in) *in = n[1]; else JNA_FreeCharArray(n[1], c[1]);
	if (id) *id = d[1]; else free(d[1]);
	if (fc) *fc = c[0]; if (ic) *ic = c[1];
}
API int JNA_RplReplayServer_getInfos(int h, float* speed, long* start, long* state, char** info, char*** fn, int* fc, int64_t** fd, char*** in, int* ic, int64_t** id) {
	ENTER(h, -1);
	if (speed) *speed = g_rpl.speed; if (start) *start = g_rpl.start; if (state) *state = g_rpl.state;
	if (info) *info = xs(g_rpl.info);
	snap_lists(fn, fc, fd, in, ic, id);
	RET(0);
}
API int JNA_RplReplayServer_init(int h, long date, const char* info) {
	ENTER(h, -1);
	if (date < 0) RET(3);
	g_rpl.start = g_rpl.cur = date; sset(&g_rpl.info, info); g_rpl.state = 2; g_rpl.init = 1; RET(0);
}
API int JNA_RplReplayServer_start(int h, float speed) {
	ENTER(h, -1);
	if (!g_rpl.init) RET(-1);
	if (!isfinite(speed)) RET(6);
	g_rpl.speed = speed; g_rpl.state = speed == 0 ? 2 : 1; RET(0);
}
API int JNA_RplReplayServer_stop(int h) { ENTER(h, -1); g_rpl.state = 4; RET(0); }
API int JNA_RplReplayServer_freeze(int h) { ENTER(h, -1); if (g_rpl.state != 1) RET(11); g_rpl.state = 2; RET(0); }
API int JNA_RplReplayServer_unFreeze(int h) {
	ENTER(h, -1); if (g_rpl.state != 2) RET(11);
	g_rpl.state = 1; if (g_rpl.speed == 0) g_rpl.speed = 1; RET(0);
}
API int JNA_RplReplayServer_step(int h, uint32_t t) { ENTER(h, -1); if (g_rpl.state != 2) RET(11); g_rpl.cur += t; RET(0); }
API int JNA_RplReplayServer_setTime(int h, long date) {
	ENTER(h, -1);
	if (g_rpl.state == 4) RET(11);
	if (date < g_rpl.start) RET(12);
	g_rpl.cur = date; RET(0);
}
API int JNA_RplReplayServer_snapshotTraining(int h, const char* path) {
	ENTER(h, -1);
	if (g_rpl.state != 2) RET(11);
	if (!path) { char* n = fmt("incremental_%d.snp", ++g_snapn); snap_add(0, n, g_rpl.cur); free(n); RET(0); }
	if (!*path) RET(2);
	snap_add(1, path, g_rpl.cur); RET(0);
}
API int JNA_RplRecordServer_activate(int h) { ENTER(h, -1); g_recact = 1; RET(0); }
API int JNA_RplRecordServer_deactivate(int h) { ENTER(h, -1); g_recact = 0; RET(0); }
API int JNA_RplRecordServer_isActivated(int h, long* a) { ENTER(h, -1); if (a) *a = g_recact; RET(0); }
API int JNA_RplRecordServer_doSnapshot(int h) {
	ENTER(h, -1);
	if (!g_recact) RET(-1);
	char* n = fmt("record_%d.snp", ++g_snapn); snap_add(0, n, real_ms() / 1000); free(n); RET(0);
}
API int JNA_RplRecordServer_getAvailableSnapshotFiles(int h, char*** fn, int* fc, int64_t** fd, char*** in, int* ic, int64_t** id) {
	ENTER(h, -1); snap_lists(fn, fc, fd, in, ic, id); RET(0);
}

/* ================================================================ GRC sequences */

enum { GRC_IDLE = 0, GRC_OK = 1, GRC_PREP = 2, GRC_RUN = 3, GRC_SUSP = 4, GRC_ABORT = 6, GRC_FAIL = 7 };
typedef struct { char* name; int steps, stepMs, failAt, state, cur, gen, nskip; int* skip; } Grc;
typedef struct { int id, h; GRCNotification st, sp; } GrcLis;
static VEC(Grc*) g_grc; static VEC(GrcLis*) g_glis; static int g_glisid = 1;
static const char* grc_strip(const char* n) { n = n ? n : ""; return strncmp(n, "<alias>", 7) ? n : n + 7; }
static Grc* grc_find(const char* n) { n = grc_strip(n); for (int i = 0; i < g_grc.n; i++) if (eq(g_grc.a[i]->name, n)) return g_grc.a[i]; return NULL; }
/* GRC notification: a = 0 state / 1 step, p = "name", b = status << 16 | step */
static void ev_grcnote(Ev* e) {
	LOCK();
	int n = g_glis.n; GRCNotification* cbs = calloc(n + 1, sizeof(GRCNotification));
	for (int i = 0; i < n; i++) cbs[i] = e->a ? g_glis.a[i]->sp : g_glis.a[i]->st;
	UNLOCK();
	for (int i = 0; i < n; i++) if (cbs[i]) cbs[i]((const char*)e->p, e->b >> 16, e->b & 0xffff);
	free(cbs);
}
static void grc_note(Grc* g, int step, int status, int delay) { enq(delay, ev_grcnote, step, status << 16 | (g->cur & 0xffff), xs(g->name), free); }
static void ev_grcstep(Ev* e);
static void grc_next(Grc* g, int delay) {
	while (g->cur <= g->steps) { int sk = 0; for (int i = 0; i < g->nskip; i++) sk |= g->skip[i] == g->cur; if (!sk) break; g->cur++; }
	enq(delay, ev_grcstep, g->gen, 0, xs(g->name), free);
}
static void ev_grcstep(Ev* e) {
	LOCK();
	Grc* g = grc_find(e->p);
	if (g && g->gen == e->a && g->state == GRC_RUN) {
		if (g->cur > g->steps) { g->cur = g->steps; g->state = GRC_OK; grc_note(g, 0, GRC_OK, 0); }
		else if (g->cur == g->failAt) { grc_note(g, 1, 1, 0); g->state = GRC_FAIL; grc_note(g, 0, GRC_FAIL, 0); }
		else { grc_note(g, 1, 0, 0); g->cur++; grc_next(g, g->stepMs); }
	}
	UNLOCK();
}
API int JNA_GrcServer_GetGrcList(int h, char*** names, int* count) {
	ENTER(h, -1); ar_reset();
	SV v = { 0 }; for (int i = 0; i < g_grc.n; i++) VPUSH(v, g_grc.a[i]->name);
	if (names) *names = alist(&v); if (count) *count = v.n;
	free(v.a); RET(0);
}
API int JNA_GrcServer_GetGrcState(int h, const char* n, int* st) { ENTER(h, -1); Grc* g = grc_find(n); if (!g) RET(-1); if (st) *st = g->state; RET(0); }
API int JNA_GrcServer_PrepareGrc(int h, const char* n, const char* src) {
	(void)src; ENTER(h, -1); Grc* g = grc_find(n); if (!g) RET(-1);
	if (g->state != GRC_IDLE && g->state != GRC_OK && g->state != GRC_ABORT && g->state != GRC_FAIL) RET(11);
	g->state = GRC_PREP; RET(0);
}
API int JNA_GrcServer_AbortGrcPreparation(int h, const char* n, const char* src) {
	(void)src; ENTER(h, -1); Grc* g = grc_find(n); if (!g) RET(-1);
	if (g->state != GRC_PREP) RET(11);
	g->state = GRC_IDLE; RET(0);
}
API int JNA_GrcServer_LaunchGrc(int h, const char* n, int16_t mode, int first, int* skip, int nskip, const char* src) {
	(void)mode; (void)src; ENTER(h, -1); Grc* g = grc_find(n); if (!g) RET(-1);
	if (g->state == GRC_RUN || g->state == GRC_SUSP || first < 1 || first > g->steps) RET(11);
	free(g->skip); g->nskip = skip && nskip > 0 ? nskip : 0; g->skip = calloc(g->nskip + 1, sizeof(int));
	if (g->nskip) memcpy(g->skip, skip, g->nskip * sizeof(int));
	g->state = GRC_RUN; g->cur = first; g->gen++;
	grc_note(g, 0, GRC_RUN, g_delay);
	grc_next(g, g_delay + g->stepMs);
	RET(0);
}
API int JNA_GrcServer_AbortGrc(int h, const char* n, const char* src) {
	(void)src; ENTER(h, -1); Grc* g = grc_find(n); if (!g) RET(-1);
	if (g->state != GRC_RUN && g->state != GRC_SUSP && g->state != GRC_PREP) RET(11);
	g->state = GRC_ABORT; g->gen++; grc_note(g, 0, GRC_ABORT, g_delay); RET(0);
}
API int JNA_GrcServer_SuspendGrc(int h, const char* n, const char* src) {
	(void)src; ENTER(h, -1); Grc* g = grc_find(n); if (!g) RET(-1);
	if (g->state != GRC_RUN) RET(11);
	g->state = GRC_SUSP; g->gen++; grc_note(g, 0, GRC_SUSP, g_delay); RET(0);
}
API int JNA_GrcServer_ResumeGrc(int h, const char* n, const char* src) {
	(void)src; ENTER(h, -1); Grc* g = grc_find(n); if (!g) RET(-1);
	if (g->state != GRC_SUSP) RET(11);
	g->state = GRC_RUN; g->gen++; grc_note(g, 0, GRC_RUN, g_delay); grc_next(g, g_delay + g->stepMs); RET(0);
}
API int JNA_GrcServer_AddListener(int h, GRCNotification st, GRCNotification sp) {
	ENTER(h, -1);
	GrcLis* l = calloc(1, sizeof *l); l->id = g_glisid++; l->h = h; l->st = st; l->sp = sp; VPUSH(g_glis, l);
	RET(l->id);
}

/* ================================================================ disconnect */

API int JNA_Disconnect(int h) {
	INIT(); LOCK();
	int i; for (i = 0; i < g_conn.n && g_conn.a[i]->h != h; i++);
	if (i == g_conn.n) RET(-1);
	VDEL(g_conn, i);
	for (i = g_osub.n - 1; i >= 0; i--) if (g_osub.a[i]->h == h) VDEL(g_osub, i);
	for (i = g_psub.n - 1; i >= 0; i--) if (g_psub.a[i]->h == h) { psub_free(g_psub.a[i]); VDEL(g_psub, i); }
	for (i = g_dsub.n - 1; i >= 0; i--) if (g_dsub.a[i]->h == h) VDEL(g_dsub, i);
	for (i = g_esub.n - 1; i >= 0; i--) if (g_esub.a[i]->h == h) VDEL(g_esub, i);
	for (i = g_dlis.n - 1; i >= 0; i--) if (g_dlis.a[i]->h == h) VDEL(g_dlis, i);
	for (i = g_glis.n - 1; i >= 0; i--) if (g_glis.a[i]->h == h) VDEL(g_glis, i);
	RET(0);
}

/* ================================================================ seed file and test hooks */

static char* tok(char** p) {
	char* s = *p; while (*s == ' ' || *s == '\t') s++;
	if (!*s) { *p = s; return NULL; }
	char* e = s + strcspn(s, " \t");
	if (*e) *e++ = 0;
	*p = e; return s;
}
static void seed_values(DV* v, int col, int type, char* list) {
	int r = 0;
	for (char* s = list; s && r < v->nr; r++) {
		char* e = strchr(s, '|'); if (e) *e = 0;
		cell_conv(type, s, &v->cols[col].c[r]);
		if (type == 7) { Cell* c = &v->cols[col].c[r]; cell_free(c); if (cell_parse(7, s, c, 1)) cell_parse(7, s, c, 0); }
		s = e ? e + 1 : NULL;
	}
}
static void seed_line(char* ln) {
	char* p = ln, *k = tok(&p), *a, *b, *c;
	if (!k || *k == '#') return;
	a = tok(&p);
	if (!strcmp(k, "point") && a && (b = tok(&p))) {
		char* ca = canon(a); DV* v = dv_scalar(type_code(b), trim(p), 1);
		if (v) pt_set(ca, v);
		free(ca);
	} else if (!strcmp(k, "vector") && a && (b = tok(&p))) {
		char* vals = trim(p); int n = *vals ? 1 : 0; for (char* s = vals; *s; s++) n += *s == '|';
		DV* v = dv_new(1, 1, n); v->type = v->cols[0].type = type_code(b); seed_values(v, 0, v->type, vals);
		char* ca = canon(a); pt_set(ca, v); free(ca);
	} else if (!strcmp(k, "table") && a && (b = tok(&p))) {
		char* cols[32]; int nf = 0; while (nf < 32 && (cols[nf] = tok(&p))) nf++;
		DV* v = dv_new(2, nf, atoi(b)); v->type = 11;
		for (int i = 0; i < nf; i++) {
			char* t = strchr(cols[i], ':'), *e = t ? strchr(t, '=') : NULL;
			if (!t || !e) continue;
			*t = *e = 0; v->cols[i].name = xs(cols[i]); v->cols[i].type = type_code(t + 1); seed_values(v, i, v->cols[i].type, e + 1);
		}
		char* ca = canon(a); pt_set(ca, v); free(ca);
	} else if (!strcmp(k, "class") && a && (b = tok(&p))) {
		Cls* cl = cls_name(b); if (!cl) { cl = calloc(1, sizeof *cl); cl->name = xs(b); VPUSH(g_cls, cl); }
		cl->id = atoi(a); cl->uid = (c = tok(&p)) ? atoi(c) : cl->id;
		if ((c = tok(&p))) cl->st = atoi(c); if ((c = tok(&p))) cl->mt = atoi(c);
		if ((c = tok(&p))) cl->nst = atoi(c); if ((c = tok(&p))) cl->nmt = atoi(c);
	} else if (!strcmp(k, "attr") && a && (b = tok(&p)) && (c = tok(&p))) {
		Cls* cl = cls_name(a); if (!cl) return;
		Attr at = { xs(b), type_code(c), xs(trim(p)) }; VPUSH(cl->at, at);
	} else if (!strcmp(k, "instance") && a && (b = tok(&p))) {
		Cls* cl = cls_name(b); Inst* in = calloc(1, sizeof *in);
		in->path = canon(a); in->disp = xs(a); in->cls = cl ? cl->id : 0;
		if ((c = tok(&p)) && strcmp(c, "-")) in->alias = xs(c);
		if ((c = tok(&p))) in->parent = canon(c);
		else { char* d = strrchr(in->path, '.'); in->parent = d ? strndup(in->path, d - in->path) : xs(""); }
		VPUSH(g_inst, in);
	} else if (!strcmp(k, "formula") && a && (b = tok(&p))) {
		Formula* f = frm_get(a, 1); f->mode = atoi(b); sset(&f->text, trim(p));
	} else if (!strcmp(k, "userformula") && a) {
		VPUSH(g_ufn, xs(a)); VPUSH(g_ufc, xs((b = tok(&p)) ? b : ""));
	} else if (!strcmp(k, "olslist") && a) {
		OList* l = ols_get(a, 1);
		for (char* s = strtok(p, ", \t"); s; s = strtok(NULL, ", \t")) { char* t = strchr(s, ':'); if (t) *t++ = 0; ols_addf(l, s, t ? type_code(t) : 3); }
	} else if (!strcmp(k, "olsentry") && a && (b = tok(&p))) {
		OList* l = ols_get(a, 1); OEnt* e = ent_find(l, atoi(b));
		if (!e) { e = calloc(1, sizeof *e); e->key = atoi(b); VPUSH(l->e, e); }
		if (e->key >= l->next) l->next = e->key + 1;
		for (char* s = strtok(trim(p), ";"); s; s = strtok(NULL, ";")) { char* t = strchr(s, '='); if (t) { *t = 0; ent_set(l, e, trim(s), t + 1); } }
	} else if (!strcmp(k, "eiv") && a && (b = tok(&p)) && (c = tok(&p))) {
		char* vv = tok(&p), *aq = tok(&p); int t = type_code(b);
		eiv_set(a, t == 7 ? 3 : t, c, vv ? atoi(vv) : 1, aq ? atoll(aq) : real_ms());
	} else if (!strcmp(k, "eov") && a && (b = tok(&p)) && (c = tok(&p))) {
		Eov* e = eov_find(a); int t = type_code(b);
		if (!e) { e = calloc(1, sizeof *e); e->name = xs(a); VPUSH(g_eov, e); }
		e->type = 10 + (t == 7 ? 3 : t); sset(&e->txt, c);
	} else if (!strcmp(k, "almformat") && a && (b = tok(&p)) && (c = tok(&p))) {
		AFmt* f = calloc(1, sizeof *f); f->cfg = xs(a); f->cls = atoi(b); f->alarm = atoi(c) != 0; f->text = xs(trim(p)); VPUSH(g_afmt, f);
	} else if (!strcmp(k, "cmdresult") && a && (b = tok(&p))) {
		CmdRes* r = calloc(1, sizeof *r); r->tag = xs(a); r->code = atoi(b); r->text = xs(trim(p)); VPUSH(g_cres, r);
	} else if (!strcmp(k, "grc") && a && (b = tok(&p))) {
		Grc* g = calloc(1, sizeof *g); g->name = xs(grc_strip(a)); g->steps = atoi(b);
		g->stepMs = (c = tok(&p)) ? atoi(c) : g_grcstep; g->failAt = (c = tok(&p)) ? atoi(c) : 0; VPUSH(g_grc, g);
	} else if (!strcmp(k, "daygroup") && a && (b = tok(&p))) {
		int64_t d[256]; int n = 0;
		for (char* s = strtok(p, ", \t"); s && n < 256; s = strtok(NULL, ", \t")) d[n++] = atoll(s);
		dg_set(atoi(a), b, n, d);
	} else if (!strcmp(k, "task") && a) {
		char* def = fmt("%s%s%s", a, *p ? " " : "", p); task_add(trim(def)); free(def);
	} else if (!strcmp(k, "snapshot") && a && (b = tok(&p)) && (c = tok(&p))) {
		snap_add(!strcmp(a, "full"), b, atoll(c));
	}
}
static int stub_load(const char* path) {
	FILE* f = path ? fopen(path, "r") : NULL;
	if (!f) return -1;
	char* ln = NULL; size_t cap = 0;
	LOCK();
	while (getline(&ln, &cap, f) > 0) { ln[strcspn(ln, "\r\n")] = 0; seed_line(ln); }
	UNLOCK();
	free(ln); fclose(f); return 0;
}
API int STUB_LoadModel(const char* path) { INIT(); return stub_load(path); }
API int STUB_Reset(void) {
	INIT(); LOCK();
	g_pts.n = g_cls.n = g_inst.n = g_frm.n = g_ufn.n = g_ufc.n = g_snap.n = g_ols.n = g_osub.n = g_afmt.n = g_cres.n = 0;
	g_eiv.n = g_eov.n = g_dsub.n = g_esub.n = g_deqp.n = g_dvar.n = g_psub.n = g_pgrp.n = g_task.n = g_dg.n = g_grc.n = 0;
	UNLOCK(); return 0;
}
API int STUB_SetServerState(const char* env, const char* srv, int state) {
	INIT(); LOCK();
	for (int i = 0; i < g_conn.n; i++) {
		Conn* c = g_conn.a[i];
		if ((!env || eq(env, "*") || eq(env, c->env)) && (!srv || eq(srv, "*") || eq(srv, c->srv))) { c->state = state; enq(g_delay, ev_state, c->h, state, NULL, NULL); }
	}
	RET(0);
}
API int STUB_SendAscState(const char* msg) { INIT(); enq(g_delay, ev_asc, 0, 0, xs(msg), free); return 0; }
API int STUB_SetPoint(const char* addr, int type, const char* value) { INIT(); LOCK(); RET(pt_write(addr, type, value, 1)); }
API int STUB_SetCommandResult(const char* tag, int code, const char* text) {
	INIT(); LOCK();
	for (int i = 0; i < g_cres.n; i++) if (eq(g_cres.a[i]->tag, tag)) { VDEL(g_cres, i); break; }
	if (code >= 0) { CmdRes* r = calloc(1, sizeof *r); r->tag = xs(tag); r->code = code; r->text = xs(text); VPUSH(g_cres, r); }
	RET(0);
}
API int STUB_DumpModel(const char* path) {
	INIT();
	FILE* f = !path || eq(path, "stderr") ? stderr : fopen(path, "w");
	if (!f) return -1;
	LOCK();
	for (int i = 0; i < g_pts.n; i++) { char* s = dv_ser(g_pts.a[i]->v); fprintf(f, "point %s %s\n", g_pts.a[i]->addr, s); free(s); }
	for (int i = 0; i < g_ols.n; i++) {
		OList* l = g_ols.a[i];
		for (int k = 0; k < l->e.n; k++) {
			fprintf(f, "olsentry %s %d", l->name, l->e.a[k]->key);
			for (int j = 0; j < l->f.n; j++) { char* s = cell_fmt(l->f.a[j].type, ent_cell(l, l->e.a[k], j)); fprintf(f, "%c%s=%s", j ? ';' : ' ', l->f.a[j].name, s); free(s); }
			fprintf(f, "\n");
		}
	}
	for (int i = 0; i < g_eiv.n; i++) { char* s = eiv_text(g_eiv.a[i]); fprintf(f, "eiv %s %d %s %d %lld\n", g_eiv.a[i]->name, g_eiv.a[i]->type, s, g_eiv.a[i]->val, (long long)g_eiv.a[i]->acq); free(s); }
	for (int i = 0; i < g_eov.n; i++) fprintf(f, "eov %s %d %s\n", g_eov.a[i]->name, g_eov.a[i]->type, g_eov.a[i]->txt);
	for (int i = 0; i < g_deqp.n; i++) fprintf(f, "dpceqp %s %d %d %s %s\n", g_deqp.a[i]->id, g_deqp.a[i]->work, g_deqp.a[i]->tag, g_deqp.a[i]->l1, g_deqp.a[i]->l2);
	for (int i = 0; i < g_dvar.n; i++) fprintf(f, "dpcvar %s %d %d\n", g_dvar.a[i]->name, g_dvar.a[i]->valid, g_dvar.a[i]->forced);
	for (int i = 0; i < g_task.n; i++) fprintf(f, "task %s %d %s\n", g_task.a[i]->name, g_task.a[i]->type, g_task.a[i]->cmd);
	for (int i = 0; i < g_grc.n; i++) fprintf(f, "grc %s %d %d\n", g_grc.a[i]->name, g_grc.a[i]->state, g_grc.a[i]->cur);
	UNLOCK();
	if (f != stderr) fclose(f);
	return 0;
}
