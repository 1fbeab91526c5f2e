#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: each resource that the first commit's R.java names and res/ defines
keeps the id written in R.java (aapt places every other resource in a free slot).
Run after adding or removing a resource: python3 tools/public-xml.py"""
import os, re, glob
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
src = os.path.join(root, 'src/main/java/com/fenronix/unicorn/R.java')
res = os.path.join(root, 'src/main/res')
ids, kind = {}, None
for line in open(src, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = int(m.group(2), 0)
defined = set()
for d in os.listdir(res):
    kind = d.split('-')[0]
    for f in glob.glob(os.path.join(res, d, '*')):
        if kind != 'values':
            defined.add((kind, os.path.basename(f).split('.')[0]))
        elif not f.endswith('public.xml'):
            text = open(f, encoding='utf-8').read()
            for t, n in re.findall(r'<(\w+)\s[^>]*?name="([^"]+)"', text):
                t = {'declare-styleable': None, 'item': None, 'string-array': 'array', 'integer-array': 'array'}.get(t, t)
                if t:
                    defined.add((t, n.replace('.', '_')))
            for m in re.finditer(r'<item\s([^>]*)>', text):
                a = dict(re.findall(r'(\w+)="([^"]*)"', m.group(1)))
                if 'type' in a and 'name' in a:
                    defined.add((a['type'], a['name']))
styles = {}
for f in glob.glob(os.path.join(res, 'values*', '*.xml')):
    for n in re.findall(r'<style\s[^>]*?name="([^"]+)"', open(f, encoding='utf-8').read()):
        styles[n.replace('.', '_')] = n
out = ['<?xml version="1.0" encoding="utf-8"?>',
       '<!-- Written by tools/public-xml.py: the ids of the first commit\'s R.java. -->', '<resources>']
for (t, n), v in sorted(ids.items(), key=lambda x: x[1]):
    if (t, n) in defined:
        out.append('    <public type="%s" name="%s" id="0x%08x" />' % (t, styles.get(n, n) if t == 'style' else n, v))
out.append('</resources>')
open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8').write('\n'.join(out) + '\n')
print('public.xml: %d of %d ids pinned' % (len(out) - 4, len(ids)))
